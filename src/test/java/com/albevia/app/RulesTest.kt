/*
 * Checks the schedule rules and the repository on a fresh database under Robolectric. It also
 * provides two helpers that the panel tests share. freshRepository drops the Repository singleton
 * through reflection, so the next get opens a new one. taskAlarms reads the AlarmManager shadow
 * back as a map from task id to alarm.
 */
package com.albevia.app

import android.app.AlarmManager
import android.content.Context
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A repository on this test's own database: the singleton of an earlier test is dropped. */
fun freshRepository(): Repository {
    // Clears the private static instance field so that Repository.get builds a new repository
    // instead of returning the previous test's.
    Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return Repository.get(RuntimeEnvironment.getApplication())
}

/** The task alarms Reminders has set, by task id. */
fun taskAlarms(c: Context) = shadowOf(c.getSystemService(AlarmManager::class.java)).scheduledAlarms
    .mapNotNull { a -> shadowOf(a.operation).savedIntent.action?.removePrefix("com.albevia.REMIND.")?.toLongOrNull()?.let { it to a } }.toMap()

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val repo = freshRepository()
    private val today = LocalDate.now()

    @Test fun nextOccurrenceMovesAPassedOrEqualTimeToTomorrow() {
        val now = ZonedDateTime.of(2024, 3, 10, 9, 0, 0, 0, ZoneId.of("UTC"))
        // 540 minutes is 09:00, equal to now, so the next occurrence is tomorrow; 541 is one
        // minute ahead, so it stays today.
        assertEquals(now.plusDays(1), Rules.nextOccurrence(540, now))
        assertEquals(now.plusMinutes(1), Rules.nextOccurrence(541, now))
    }

    @Test fun streakCountsEightyPercentDaysAndWaitsForToday() {
        val d = LocalDate.of(2024, 3, 10)
        // Four days of 5 missions each, with 1, 4, 5 and 1 done; 4 of 5 is the 80 percent that
        // counts, and 1 of 5 does not.
        val days = listOf(DayStats(d.minusDays(3), 5, 1, 0, 0), DayStats(d.minusDays(2), 5, 4, 0, 0), DayStats(d.minusDays(1), 5, 5, 0, 0), DayStats(d, 5, 1, 0, 0))
        // Today's 1 of 5 does not end the streak, so the streak is the two days before it.
        assertEquals(2, Rules.streak(days, d))
        // Removing the 4 of 5 day leaves the 5 of 5 day alone, a best streak of 1.
        assertEquals(2 to 1, Rules.bestStreak(days) to Rules.bestStreak(days - days[1]))
        assertEquals(3, Rules.level(1000))
    }

    @Test fun savingATaskReplacesOnlyTodaysPendingMission() {
        // Task 2's mission is done before both tasks are renamed, so only task 1's pending mission
        // takes its new title.
        repo.setStatus(today, 2, "done")
        repo.saveTask(repo.tasks().first { it.id == 1L }.copy(title = "Подъём"))
        repo.saveTask(repo.tasks().first { it.id == 2L }.copy(title = "Йога"))
        val m = repo.missions(today).associateBy { it.taskId }
        assertEquals("Подъём", m[1]!!.title)
        assertEquals("Растяжка" to "done", m[2]!!.title to m[2]!!.status)
        // A blank title is refused.
        assertThrows(IllegalArgumentException::class.java) { repo.saveTask(Task(0, " ", 60, "Режим", 20)) }
    }

    @Test fun setStatusRefusesTheFutureAndARepeat() {
        assertTrue(repo.setStatus(today, 1, "done"))
        // Repeating the same status returns false, as does a date after today.
        assertFalse(repo.setStatus(today, 1, "done"))
        assertFalse(repo.setStatus(today.plusDays(1), 1, "done"))
    }

    @Test fun ensureDaysFillsTheGapAndKeepsStatuses() {
        repo.ensureDays(today.minusDays(3))
        repo.setStatus(today.minusDays(3), 5, "skipped")
        repo.ensureDays()
        // Three days back through today makes four days of stats.
        assertEquals(4, repo.stats().size)
        assertEquals("skipped", repo.missions(today.minusDays(3)).first { it.taskId == 5L }.status)
        // The filled-in day holds 18 missions, one per default task.
        assertEquals(18, repo.missions(today.minusDays(1)).size)
    }
}
