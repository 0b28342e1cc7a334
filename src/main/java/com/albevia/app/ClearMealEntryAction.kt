/*
 * Closes the meal entry editor by setting the edited entry back to null.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ClearMealEntryAction(
    private val mealEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        mealEntry.value = null
    }
}
