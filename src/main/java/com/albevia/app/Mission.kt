/*
 * Immutable value describing one task scheduled on a given day.
 */
package com.albevia.app

import java.time.LocalDate

data class Mission(
    val day: LocalDate,
    val taskId: Long,
    val title: String,
    val minute: Int,
    val category: String,
    val xp: Int,
    val status: String = "pending",
    val burnCalories: Int? = null,
)
