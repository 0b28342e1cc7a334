package com.albevia.app

/**
 * A reusable dish: a title with an optional photo ref and calories.
 */
data class Dish(
    val id: Long = 0,
    val title: String = "",
    val photo: String? = null,
    val calories: Int? = null,
)
