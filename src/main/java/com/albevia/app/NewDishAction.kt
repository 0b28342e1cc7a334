/*
 * Click handler that puts a fresh default Dish into editDish.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class NewDishAction(private val editDish: MutableState<Dish?>) : () -> Unit {
    override fun invoke() {
        editDish.value = Dish()
    }
}
