/*
 * Looks up the picked index in CountFormat.values() and writes a countdown copy with that format
 * back through raw.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorFormatPick(
    private val countdown: Countdown,
    private val raw: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        raw.updateCountdown(countdown.copy(format = CountFormat.values()[index]))
    }
}
