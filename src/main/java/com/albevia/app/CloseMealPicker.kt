/*
 * Callable that hides the meal picker by setting its shared flag to false.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CloseMealPicker(private val mealPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { mealPicker.value = false }
}
