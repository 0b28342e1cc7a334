/*
 * Stores a picked date as yyyy-MM-dd text without changing tabs, unlike DayPickedAction.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class SetSelectedDayStringAction(
    private val selectedDayString: MutableState<String>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        selectedDayString.value = it.toString()
    }
}
