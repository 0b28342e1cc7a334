/*
 * Click handler that puts the given mission into burnMissionState, so readers of that state
 * recompose with it.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SetBurnMissionAction(private val m: Mission, private val burnMissionState: MutableState<Mission?>) : () -> Unit {

override fun invoke() {
                    burnMissionState.value = m
    }
}
