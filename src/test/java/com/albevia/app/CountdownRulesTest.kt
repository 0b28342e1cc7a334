/*
 * Pure JVM tests of countdown labels, the ring's fill fraction, repeat dates and subscription
 * payment dates. They are computed against a fixed clock, 2026-03-10 12:00 in Moscow, so results
 * never depend on the machine's time.
 */
package com.albevia.app

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules countdown rows and widgets rest on: labels, the ring's window, repeats; and payment dates. */
class CountdownRulesTest {
    private val now = ZonedDateTime.of(2026, 3, 10, 12, 0, 0, 0, ZoneId.of("Europe/Moscow"))
    private val today = now.toLocalDate()
    /**
     * minute = -1 means the countdown has a date but no time of day.
     */
    private fun label(date: LocalDate, minute: Int = -1, format: CountFormat = CountFormat.SHORT) =
        Countdown(date = date, minute = minute, format = format).view(now).label

    @Test fun labelsFollowFormatAndTimeLeft() {
        assertEquals("27д", label(today.plusDays(27)))
        // 27 days in the WEEKS format gives 3 weeks 6 days; 5 days, under a week, stays in days.
        assertEquals("3н6д", label(today.plusDays(27), format = CountFormat.WEEKS))
        assertEquals("5д", label(today.plusDays(5), format = CountFormat.WEEKS))
        assertEquals("40д", label(today.plusDays(40), format = CountFormat.DAYS))
        // From March 10 to April 15 is 1 month 5 days; exactly one year ahead shows only years.
        assertEquals("1м5д", label(LocalDate.of(2026, 4, 15)))
        assertEquals("1г", label(LocalDate.of(2027, 3, 10)))
        assertEquals("Сегодня", label(today))
        // With a time set the label counts time left: 12:05 is 5 minutes away, while 13:01 is 61
        // minutes and shows 2 hours, so partial hours round up.
        assertEquals("5мин", label(today, 12 * 60 + 5))
        assertEquals("2ч", label(today, 13 * 60 + 1))
        assertEquals("Прошло", label(today, 11 * 60))
        assertEquals("Прошло", label(today.minusDays(1)))
    }

    @Test fun ringShrinksOverItsWindow() {
        val half = Countdown(date = today.plusDays(15), window = 30)
        // Fraction is days left over the window: 15 of 30 gives 0.5.
        assertEquals(0.5f, half.view(now).fraction, 0f)
        // A window shorter than the time left, 10 of 15, clamps the ring to full; with shrink off
        // it stays full.
        assertEquals(1f, half.copy(window = 10).view(now).fraction, 0f)
        assertEquals(1f, half.copy(shrink = false, window = 60).view(now).fraction, 0f)
        // 18:00 today with a one-day window leaves 6 of 24 hours, 0.25.
        assertEquals(0.25f, Countdown(date = today, minute = 18 * 60, window = 1).view(now).fraction, 0f)
    }

    @Test fun repeatsProjectClampAndRollOver() {
        fun next(first: LocalDate, cadence: Cadence, minute: Int = -1) =
            Countdown(date = first, cadence = cadence, minute = minute).target(now).toLocalDate()
        // January 31 monthly lands on March 31: the 31st comes back after February's clamp.
        assertEquals(LocalDate.of(2026, 3, 31), next(LocalDate.of(2026, 1, 31), Cadence.MONTH))
        // The 2026-03-09 yearly date already passed, so it rolls to 2027.
        assertEquals(LocalDate.of(2027, 3, 9), next(LocalDate.of(2020, 3, 9), Cadence.YEAR))
        // Without a time, today's weekly occurrence still counts; at 11:00 it has passed by noon,
        // so the next is March 17.
        assertEquals(today, next(LocalDate.of(2026, 3, 3), Cadence.WEEK))
        assertEquals(LocalDate.of(2026, 3, 17), next(LocalDate.of(2026, 3, 3), Cadence.WEEK, 11 * 60))
        // A first date still in the future is returned unchanged.
        assertEquals(LocalDate.of(2026, 5, 1), next(LocalDate.of(2026, 5, 1), Cadence.MONTH))
    }

    @Test fun nextPaymentDates() {
        val monthly = Subscription(first = LocalDate.of(2026, 1, 31))
        // Before the first payment, the first payment date itself is due.
        assertEquals(monthly.first, monthly.dueFrom(LocalDate.of(2025, 12, 1)))
        // Monthly on the 31st clamps to February 28, then returns to March 31.
        assertEquals(LocalDate.of(2026, 2, 28), monthly.dueFrom(LocalDate.of(2026, 2, 1)))
        assertEquals(LocalDate.of(2026, 3, 31), monthly.dueFrom(LocalDate.of(2026, 3, 1)))
        val yearly = Subscription(first = LocalDate.of(2024, 2, 29), yearly = true)
        // A leap-day yearly payment falls on February 28 in common years and on February 29 again
        // in 2028.
        assertEquals(LocalDate.of(2025, 2, 28), yearly.dueFrom(LocalDate.of(2024, 3, 1)))
        assertEquals(LocalDate.of(2028, 2, 29), yearly.dueFrom(LocalDate.of(2027, 3, 1)))
    }
}
