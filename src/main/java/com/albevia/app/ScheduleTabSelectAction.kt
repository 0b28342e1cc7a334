/*
 * Switches to the tapped tab and closes the schedule, so ScheduleTabsContent shows that tab
 * highlighted again.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ScheduleTabSelectAction(
    private val tab: MutableIntState,
    private val schedule: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        tab.intValue = i
        schedule.value = false
    }
}
