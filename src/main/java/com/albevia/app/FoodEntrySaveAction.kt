package com.albevia.app

import androidx.compose.runtime.MutableState

internal class FoodEntrySaveAction(
    private val onSave: (FoodEntry) -> Unit,
    private val entry: FoodEntry,
    private val amount: Double?,
    private val titleDelegate: MutableState<String>,
    private val caloriesDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The title is trimmed before saving; amount must be non-null here or the !! throws.
        onSave(entry.copy(title = titleDelegate.value.trim(), calories = Nutrition.parseCalories(caloriesDelegate.value), portions = amount!!))
    }
}
