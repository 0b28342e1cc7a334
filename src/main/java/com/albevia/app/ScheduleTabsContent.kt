/*
 * Draws the tab bar from the shared tab and schedule states and routes taps to
 * ScheduleTabSelectAction.
 */
package com.albevia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ScheduleTabsContent(
    private val tab: MutableIntState,
    private val schedule: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The callback is keyed on both states, so it is rebuilt only when a different state
        // object is passed in.
        val onSelect = remember(tab, schedule) { ScheduleTabSelectAction(tab, schedule) }
        ScheduleTabs(
            // -1: no tab is highlighted while the schedule is open
            tab = if (schedule.value) -1 else tab.intValue,
            onTab = onSelect,
        )
    }
}
