/*
 * Stores a picked date in shared state as LocalDate's ISO-8601 text.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DaySelected(private val selectedDayString: MutableState<String>) : (LocalDate) -> Unit {
    override fun invoke(d: LocalDate) {
        selectedDayString.value = d.toString()
    }
}
