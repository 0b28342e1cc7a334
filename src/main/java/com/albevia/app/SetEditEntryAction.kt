/*
 * Click handler that puts the given entry into editEntryState, so readers of that state recompose
 * with it.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SetEditEntryAction(private val entry: FoodEntry, private val editEntryState: MutableState<FoodEntry?>) : () -> Unit {

override fun invoke() {
                        editEntryState.value = entry
    }
}
