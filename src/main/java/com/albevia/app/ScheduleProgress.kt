/*
 * Gives how far now is through a schedule slot, as a fraction from 0 to 1, or -1 when the slot is
 * not active.
 */
package com.albevia.app

import java.time.LocalDate
import java.time.LocalDateTime

object ScheduleProgress {
    fun fraction(minute: Int, nextMinute: Int, day: LocalDate, now: LocalDateTime): Float {
        val current = now.toLocalTime().toSecondOfDay()
        val start = minute * 60
        // The end is clamped to at least one minute after the start and at most midnight, so the
        // divisor is never zero.
        val end = nextMinute.coerceIn(minute + 1, 24 * 60) * 60
        return if (day != now.toLocalDate() || current < start || current >= end) -1f
        else ((current - start).toFloat() / (end - start)).coerceIn(0f, 1f)
    }
}
