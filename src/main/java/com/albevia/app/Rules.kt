/*
 * Holds the app's pure scheduling and progress rules: the built-in task list, clock and level
 * formatting, calendar period bounds, the next alarm time, and streak and achievement scoring over
 * per-day stats. Streaks and achievements are computed from DayStats only, so the same list can be
 * scored again at any time.
 */
package com.albevia.app

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

object Rules {
    val defaults = listOf(
        Task(1, "Встать", 480, "Режим", 20),
        Task(2, "Растяжка", 500, "Тело", 30),
        Task(3, "Еда", 510, "Питание", 20),
        Task(4, "Зубы", 530, "Уход", 20),
        Task(5, "Шея", 540, "Тело", 25),
        Task(6, "Штанга", 560, "Тело", 40),
        Task(7, "EX", 580, "Личное", 25),
        Task(8, "Работа", 600, "Фокус", 50),
        Task(9, "Еда", 720, "Питание", 20),
        Task(10, "Еда", 1080, "Питание", 20),
        Task(11, "Нарезка дров", 1110, "Тело", 35),
        Task(12, "Турник", 1120, "Тело", 40),
        Task(13, "Пресс", 1140, "Тело", 30),
        Task(14, "Душ", 1160, "Уход", 20),
        Task(15, "Крем", 1180, "Уход", 15),
        Task(16, "EX", 1190, "Личное", 25),
        Task(17, "Работа / отдых", 1200, "Фокус", 40),
        Task(18, "Спать", 1380, "Режим", 30)
    )

    /**
     * Formats minutes after midnight as HH:MM, e.g. 1110 gives 18:30.
     */
    fun time(minute: Int): String = "%02d:%02d".format(minute / 60, minute % 60)
    /**
     * Every 500 XP adds one level from a base of 1, so 0..499 is level 1 and 4500 is level 10.
     */
    fun level(xp: Int): Int = xp / 500 + 1

    fun rank(level: Int): String = when {
        level >= 20 -> "ЛЕГЕНДА"
        level >= 10 -> "МАСТЕР"
        level >= 5 -> "ОПЕРАТОР"
        else -> "ИССЛЕДОВАТЕЛЬ"
    }

    fun periodStart(date: LocalDate, period: Period): LocalDate = when (period) {
        Period.DAY -> date
        // Weeks run Monday to Sunday; a Monday stays as it is.
        Period.WEEK -> date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        Period.MONTH -> date.withDayOfMonth(1)
    }

    fun periodEnd(date: LocalDate, period: Period): LocalDate = when (period) {
        Period.DAY -> date
        Period.WEEK -> periodStart(date, period).plusDays(6)
        Period.MONTH -> date.with(TemporalAdjusters.lastDayOfMonth())
    }

    /**
     * A slot time equal to now counts as already passed, so the result is always strictly after
     * now, tomorrow if needed.
     */
    fun nextOccurrence(minute: Int, now: ZonedDateTime): ZonedDateTime {
        val today = now.toLocalDate().atTime(minute / 60, minute % 60).atZone(now.zone)
        return if (today.isAfter(now)) today else now.toLocalDate().plusDays(1)
            .atTime(minute / 60, minute % 60).atZone(now.zone)
    }

    fun streak(days: List<DayStats>, today: LocalDate): Int {
        val map = days.associateBy { it.day }
        // If today has not yet reached 80 percent, counting starts from yesterday, so an
        // unfinished today does not break the streak.
        var cursor = if ((map[today]?.percent ?: 0) >= 80) today else today.minusDays(1)
        var value = 0
        // A missing day, a day with no tasks or one below 80 percent ends the count.
        while ((map[cursor]?.let { it.total > 0 && it.percent >= 80 } == true)) {
            value++
            cursor = cursor.minusDays(1)
        }
        return value
    }

    fun achievements(days: List<DayStats>, today: LocalDate): List<Achievement> {
        // Totals run over every supplied day, so achievements depend on how much history the
        // caller passes in.
        val done = days.sumOf { it.done }
        val perfect = days.any { it.total > 0 && it.done == it.total }
        val xp = days.sumOf { it.xp }
        return listOf(
            Achievement("Первый импульс", "Выполни первую задачу", "01", done >= 1),
            Achievement("Набирая высоту", "Выполни 50 задач", "50", done >= 50),
            Achievement("Идеальный день", "Выполни все задачи за день", "100", perfect),
            Achievement("На одной волне", "Держи серию 3 дня", "03", bestStreak(days) >= 3),
            Achievement("Семь орбит", "Держи серию 7 дней", "07", bestStreak(days) >= 7),
            Achievement("Новый горизонт", "Достигни 10 уровня", "X", level(xp) >= 10)
        )
    }

    /**
     * Walks the days in date order and keeps the longest run of consecutive qualifying days.
     */
    fun bestStreak(days: List<DayStats>): Int {
        var best = 0
        var current = 0
        var previous: LocalDate? = null
        days.sortedBy { it.day }.forEach {
            // A gap in dates resets the run before this day is counted, e.g. days 1, 2 and 4 give
            // a best run of 2.
            if ((previous?.plusDays(1)) != it.day) current = 0
            current = if (it.total > 0 && it.percent >= 80) current + 1 else 0
            best = maxOf(best, current)
            previous = it.day
        }
        return best
    }
}
