/*
 * Swaps the countdown's whole color list for a preset list and writes the copy back through raw.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorThemePick(
    private val countdown: Countdown,
    private val colors: List<Int>,
    private val raw: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        raw.updateCountdown(countdown.copy(colors = colors))
    }
}
