/*
 * Saves an edited dish, closes the dish editor and opens a food entry for that dish on the
 * selected mission.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SaveMealDishAction(
    private val repo: Repository,
    private val mealDish: MutableState<Dish?>,
    private val selected: MutableState<Mission?>,
    private val mealEntry: MutableState<FoodEntry?>,
) : (Dish) -> Unit {
    override fun invoke(dish: Dish) {
        // The entry uses the id returned by saveDish rather than dish.id, so it points at the
        // stored dish.
        val id = repo.saveDish(dish)
        mealDish.value = null
        selected.value?.let { m ->
            mealEntry.value = FoodEntry(
                day = m.day,
                taskId = m.taskId,
                dishId = id,
                title = dish.title,
                photo = dish.photo,
                calories = dish.calories,
                status = m.status,
            )
        }
    }
}
