/*
 * Closes the meal picker and opens an entry with an empty title for the selected mission, passing
 * no dish id, photo or calories.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ManualMealAction(
    private val mealPicker: MutableState<Boolean>,
    private val selected: MutableState<Mission?>,
    private val mealEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        mealPicker.value = false
        // If no mission is selected, no entry opens.
        selected.value?.let { m ->
            mealEntry.value = FoodEntry(
                day = m.day,
                taskId = m.taskId,
                title = "",
                status = m.status,
            )
        }
    }
}
