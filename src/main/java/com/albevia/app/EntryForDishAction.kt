package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

private class EntryForDishAction(
    private val day: LocalDate,
    private val dish: Dish,
    private val editEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        // Prefills a food entry from the dish; taskId carries the dish id.
        editEntry.value = FoodEntry(
            date = day,
            taskId = dish.id,
            title = dish.title,
            photo = dish.photo,
            calories = dish.calories
        )
    }
}
