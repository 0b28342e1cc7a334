/*
 * Turns a dish chosen in the picker into a food entry for the selected mission and opens it for
 * editing; the entry is not yet stored.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class DishPickedAction(
    private val mealPicker: MutableState<Boolean>,
    private val selected: MutableState<Mission?>,
    private val mealEntry: MutableState<FoodEntry?>,
) : (Dish) -> Unit {
    override fun invoke(dish: Dish) {
        mealPicker.value = false
        // With no mission selected, the picker still closes but no entry is opened.
        selected.value?.let { m ->
            mealEntry.value = FoodEntry(
                day = m.day,
                taskId = m.taskId,
                dishId = dish.id,
                title = dish.title,
                photo = dish.photo,
                calories = dish.calories,
                status = m.status,
            )
        }
    }
}
