/*
 * Hides the schedule without playing any cue, unlike CloseScheduleAction.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class HideScheduleAction(
    private val schedule: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        schedule.value = false
    }
}
