/*
 * Callback that makes the given mission the selected one in shared state.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class MissionSelected(private val selected: MutableState<Mission?>) : (Mission) -> Unit {
    override fun invoke(m: Mission) {
        selected.value = m
    }
}
