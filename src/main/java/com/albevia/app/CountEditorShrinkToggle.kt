/*
 * Callback that saves the countdown through raw.updateCountdown with shrink set to the toggled
 * value.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorShrinkToggle(
    val countdown: Countdown,
    val raw: MutableState<String>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        raw.updateCountdown(countdown.copy(shrink = it))
    }
}
