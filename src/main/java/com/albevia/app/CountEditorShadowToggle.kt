package com.albevia.app

import androidx.compose.runtime.MutableState

/**
 * Stores the switch as the digit shadow flag; other fields stay as captured.
 */
internal class CountEditorShadowToggle(private val countdown: Countdown, private val raw: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        raw.updateCountdown(countdown.copy(shadow = enabled))
    }
}
