/*
 * Drops the dish being edited and reopens the meal picker. It runs as a callback that takes no
 * arguments.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ClearDishAndOpenPicker(
    private val mealDish: MutableState<Dish?>,
    private val mealPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        mealDish.value = null
        mealPicker.value = true
    }
}
