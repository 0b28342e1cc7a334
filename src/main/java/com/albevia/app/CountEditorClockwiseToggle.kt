/*
 * Callback that saves the countdown through raw.updateCountdown with clockwise set to the toggled
 * value.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorClockwiseToggle(
    val countdown: Countdown,
    val raw: MutableState<String>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        raw.updateCountdown(countdown.copy(clockwise = it))
    }
}
