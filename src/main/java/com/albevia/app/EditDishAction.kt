/*
 * Click handler that puts the captured dish into the editDish state holder.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class EditDishAction(
    private val dish: Dish,
    private val editDish: MutableState<Dish?>,
) : () -> Unit {
    override fun invoke() {
        editDish.value = dish
    }
}
