/*
 * Click handler that sends the following day to onDay, rolling over month and year ends.
 */
package com.albevia.app

import java.time.LocalDate

internal class NextDayAction(private val onDay: (LocalDate) -> Unit, private val day: LocalDate) : () -> Unit {

override fun invoke() {
                onDay(day.plusDays(1))
    }
}
