/*
 * Replaces the color at the selected layer index in a copy of the countdown's color list, then
 * writes the edited countdown back through raw.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CountEditorColorPick(
    private val countdown: Countdown,
    private val color: Int,
    private val layer: MutableIntState,
    private val raw: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val list = countdown.colors.toMutableList()
        list[layer.intValue] = color
        raw.updateCountdown(countdown.copy(colors = list))
    }
}
