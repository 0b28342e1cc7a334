/*
 * Callable that hides the meal picker and puts a new default Dish into the shared dish state
 * instead of null.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CloseMealPickerAndResetDish(
    private val mealPicker: MutableState<Boolean>,
    private val mealDish: MutableState<Dish?>,
) : () -> Unit {
    override fun invoke() {
        mealPicker.value = false
        mealDish.value = Dish()
    }
}
