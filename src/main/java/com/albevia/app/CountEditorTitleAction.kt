/*
 * Puts the new title text into a countdown copy and passes it to raw.updateCountdown on each call.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorTitleAction(private val countdown: Countdown, private val raw: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        raw.updateCountdown(countdown.copy(title = text))
    }
}
