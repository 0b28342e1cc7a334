package com.albevia.app

import androidx.compose.runtime.MutableState

/**
 * Stores the switch as timer; every other field keeps its captured value.
 */
internal class CountEditorTimerToggle(private val countdown: Countdown, private val raw: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        raw.updateCountdown(countdown.copy(timer = enabled))
    }
}
