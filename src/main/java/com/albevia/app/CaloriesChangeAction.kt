/*
 * Copies each edited dish calorie string unchanged into its state, which DishSaveAction parses
 * when the dish is saved.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CaloriesChangeAction(private val calories: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) = writeDishCalories(calories, it)
}

private fun writeDishCalories(calories: MutableState<String>, value: String) {
    calories.value = value
}
