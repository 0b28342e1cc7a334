/*
 * Plays the navigate cue and returns to tab 0, the same tab DayPickedAction selects.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class ResetTabAction(
    private val sounds: SoundFx,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        sounds.play(Cue.NAVIGATE)
        tab.intValue = 0
    }
}
