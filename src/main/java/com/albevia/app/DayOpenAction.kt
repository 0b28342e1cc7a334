/*
 * Wraps a date and a callback so that invoking it calls onDay with that date.
 */
package com.albevia.app

import java.time.LocalDate

class DayOpenAction(private val onDay: (LocalDate) -> Unit, private val d: LocalDate) {
            operator fun invoke() { onDay(d) }
}
