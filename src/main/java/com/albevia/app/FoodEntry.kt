package com.albevia.app

import java.time.LocalDate

/**
 * One logged item for a [day], optionally linked to the source task and/or
 * the dish it was added from. [kind] defaults to "food", [status] to "done".
 */
data class FoodEntry(
    val id: Long = 0,
    val day: LocalDate,
    val taskId: Long? = null,
    val dishId: Long? = null,
    val title: String,
    val photo: String? = null,
    val calories: Int? = null,
    val portions: Double = 1.0,
    val kind: String = "food",
    val status: String = "done",
)
