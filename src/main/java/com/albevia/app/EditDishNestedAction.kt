/*
 * File-private twin of EditDishAction: on click, stores the captured dish in editDish.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

private class EditDishNestedAction(
    private val dish: Dish,
    private val editDish: MutableState<Dish?>,
) : () -> Unit {
    override fun invoke() {
        editDish.value = dish
    }
}
