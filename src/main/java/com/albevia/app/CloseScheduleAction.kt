/*
 * Hides the schedule after playing the close cue, unlike HideScheduleAction, which changes the
 * flag silently.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CloseScheduleAction(
    private val sounds: SoundFx,
    private val schedule: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sounds.play(Cue.CLOSE)
        schedule.value = false
    }
}
