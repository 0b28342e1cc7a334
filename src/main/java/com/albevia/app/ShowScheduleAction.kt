/*
 * Opens the schedule, which also clears the tab highlight in ScheduleTabsContent.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ShowScheduleAction(
    private val schedule: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        schedule.value = true
    }
}
