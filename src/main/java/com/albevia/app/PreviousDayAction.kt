/*
 * Passes the day before the stored date to the day callback; crossing into an earlier month or
 * year is handled by `LocalDate`.
 */
package com.albevia.app

import java.time.LocalDate

internal class PreviousDayAction(
    private val onDay: (LocalDate) -> Unit,
    private val day: LocalDate,
) : () -> Unit {
    override fun invoke() {
        onDay(day.minusDays(1))
    }
}
