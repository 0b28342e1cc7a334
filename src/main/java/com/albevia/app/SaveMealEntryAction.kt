/*
 * Stores the edited food entry in the repository, then closes the meal entry editor by clearing
 * its state.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SaveMealEntryAction(
    private val repo: Repository,
    private val mealEntry: MutableState<FoodEntry?>,
) : (FoodEntry) -> Unit {
    override fun invoke(e: FoodEntry) {
        repo.saveFoodEntry(e)
        mealEntry.value = null
    }
}
