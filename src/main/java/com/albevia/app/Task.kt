/*
 * Plain task record with minute, category, XP and optional calories.
 */
package com.albevia.app

data class Task(
    val id: Long,
    val title: String,
    val minute: Int,
    val category: String,
    val xp: Int,
    val enabled: Boolean = true,
    val burnCalories: Int? = null,
)
