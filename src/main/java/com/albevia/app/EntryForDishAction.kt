package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class EntryForDishAction(
    private val day: LocalDate,
    private val dish: Dish,
    private val editEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        // Prefills a food entry from the dish; dishId links it to the dish.
        editEntry.value = FoodEntry(
            day = day,
            dishId = dish.id,
            title = dish.title,
            photo = dish.photo,
            calories = dish.calories
        )
    }
}
