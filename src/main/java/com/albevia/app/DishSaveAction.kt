/*
 * Builds the edited dish from the form's title, photo and calorie states and hands it to onSave
 * when invoked.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class DishSaveAction(
    private val onSave: (Dish) -> Unit,
    private val dish: Dish,
    private val title: MutableState<String>,
    private val photo: MutableState<String?>,
    private val calories: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // copy keeps the id and any other fields from the original dish. The title is trimmed, and
        // the calories go through the same parser that CalorieSaveAction uses.
        onSave(dish.copy(title = readDishTitle(title).trim(), photo = readDishPhoto(photo), calories = Nutrition.parseCalories(readDishCalories(calories))))
    }
}

private fun readDishTitle(title: MutableState<String>): String = title.value

private fun readDishPhoto(photo: MutableState<String?>): String? = photo.value

private fun readDishCalories(calories: MutableState<String>): String = calories.value
