package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class ShowSettingsTabAction(
    private val tab: MutableIntState,
) : () -> Unit {
    /**
     * Switches to the settings tab (3) without playing a cue or closing the schedule.
     */
    override fun invoke() {
        tab.intValue = 3
    }
}
