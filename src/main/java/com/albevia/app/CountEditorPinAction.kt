package com.albevia.app

import androidx.compose.runtime.MutableState

/**
 * Stores the switch as pinned; every other field keeps its captured value.
 */
private class CountEditorPinAction(private val countdown: Countdown, private val raw: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        raw.updateCountdown(countdown.copy(pinned = enabled))
    }
}
