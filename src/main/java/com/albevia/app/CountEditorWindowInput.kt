/*
 * Handles edits to the window field: it keeps text of up to five digits in windowText, and saves
 * it to the countdown only when it parses to 1..36500 days.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorWindowInput(
    val windowText: MutableState<String>,
    val countdown: Countdown,
    val raw: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 5 && it.all(Char::isDigit)) {
            windowText.value = it
            it.toIntOrNull()?.takeIf { value -> value in 1..36500 }?.let { value ->
                raw.updateCountdown(countdown.copy(window = value))
            }
        }
    }
}
