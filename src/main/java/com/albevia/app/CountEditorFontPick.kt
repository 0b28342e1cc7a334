/*
 * Looks up a font name in fonts by the picked index and writes a countdown copy with that font
 * back through raw.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorFontPick(
    private val countdown: Countdown,
    private val fonts: List<String>,
    private val raw: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        raw.updateCountdown(countdown.copy(font = fonts[index]))
    }
}
