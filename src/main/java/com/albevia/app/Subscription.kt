/*
 * Describes a monthly or yearly charge and finds its next due date on or after a given day,
 * clamping the start day to shorter months, and its reminder time.
 */
package com.albevia.app

import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZonedDateTime
import java.util.UUID

data class Subscription(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val first: LocalDate = LocalDate.now(),
    val yearly: Boolean = false,
    val minute: Int = 9 * 60,
    val notified: LocalDate? = null,
) {
    fun dueFrom(day: LocalDate): LocalDate {
        if (day <= first) return first
        val month = if (yearly) YearMonth.of(day.year, first.month) else YearMonth.from(day)
        val thisMonth = dueInMonth(month)
        return if (thisMonth >= day) thisMonth
        else dueInMonth(if (yearly) month.plusYears(1) else month.plusMonths(1))
    }

    /**
     * A start on the 31st falls on February 28 or 29 and on April 30.
     */
    private fun dueInMonth(month: YearMonth): LocalDate =
        month.atDay(minOf(first.dayOfMonth, month.lengthOfMonth()))

    /**
     * Minute 570 gives 09:30 in the zone of now.
     */
    fun timeOn(day: LocalDate, now: ZonedDateTime): ZonedDateTime =
        day.atTime(LocalTime.of(minute / 60, minute % 60)).atZone(now.zone)
}
