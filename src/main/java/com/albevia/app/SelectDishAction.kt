/*
 * Click handler that only raises the selectDish flag to true.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SelectDishAction(private val selectDish: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        selectDish.value = true
    }
}
