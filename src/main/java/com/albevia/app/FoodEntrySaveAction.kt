/*
 * Saves a copy of the entry with the trimmed title, calories parsed from the text and the given
 * amount as portions. The amount must be non-null when this runs.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class FoodEntrySaveAction(
    private val onSave: (FoodEntry) -> Unit,
    private val entry: FoodEntry,
    private val amount: Double?,
    private val title: MutableState<String>,
    private val calories: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(entry.copy(title = title.value.trim(), calories = Nutrition.parseCalories(calories.value), portions = amount!!))
    }
}
