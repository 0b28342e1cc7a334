/*
 * Click handler that first passes the saved day's date to onDay, then resets section to index 0.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState
import java.time.LocalDate

private class DaySelectAction(
    private val onDay: (LocalDate) -> Unit,
    private val saved: NutritionDay,
    private val section: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        onDay(saved.day); section.intValue = 0
    }
}
