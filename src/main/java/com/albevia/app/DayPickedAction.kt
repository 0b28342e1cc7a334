/*
 * Stores a picked date in the shared selected-day text and switches to tab 0.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DayPickedAction(
    private val selectedDayString: MutableState<String>,
    private val tab: MutableIntState,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        // LocalDate.toString yields yyyy-MM-dd text.
        selectedDayString.value = it.toString()
        tab.intValue = 0
    }
}
