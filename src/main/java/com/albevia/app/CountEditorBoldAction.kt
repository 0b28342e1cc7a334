package com.albevia.app

import androidx.compose.runtime.MutableState

/**
 * Stores the switch as the highlighted flag; other fields stay as captured.
 */
private class CountEditorBoldAction(private val countdown: Countdown, private val raw: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        raw.updateCountdown(countdown.copy(highlighted = enabled))
    }
}
