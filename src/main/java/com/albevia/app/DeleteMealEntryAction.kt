/*
 * Deletes the given food entry from the repository by its id, then closes the meal entry editor.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class DeleteMealEntryAction(
    private val repo: Repository,
    private val entry: FoodEntry,
    private val mealEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        repo.deleteFoodEntry(entry.id)
        mealEntry.value = null
    }
}
