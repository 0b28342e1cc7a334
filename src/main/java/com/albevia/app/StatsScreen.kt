/*
 * StatsScreen turns a list of daily stats into a statistics view for one day, week or month around
 * a chosen anchor date. It keeps the period and anchor as saveable strings and derives the period
 * bounds from them. It then filters the stats to that range, but only up to today, and sums the
 * results for the summary, chart, calendar and mission items. Back, forward and date-pick only
 * rewrite the anchor, so all figures are recomputed from it. ProgressScreen sums all-time xp into
 * a level and lays out awards two per row.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
fun StatsScreen(
    all: List<DayStats>,
    repo: Repository,
    revision: Int,
    onDay: (LocalDate) -> Unit
) {
    val fx = LocalSounds.current
    // The enum is kept by its name, a String that rememberSaveable can save, and valueOf turns it
    // back into a Period on each composition.
    var periodName by rememberSaveable { mutableStateOf(Period.WEEK.name) }
    val period = Period.valueOf(periodName)
    // LocalDate.toString gives an ISO date that LocalDate.parse reads back, so the anchor survives
    // being saved as text.
    var anchorString by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    val anchor = LocalDate.parse(anchorString)
    val start = Rules.periodStart(anchor, period)
    val end = Rules.periodEnd(anchor, period)
    val today = LocalDate.now()
    // Days after today are dropped even inside the period, so the current week or month counts
    // only days already reached.
    val inRange = all.filter { it.day in start..end && it.day <= today }
    val done = inRange.sumOf { it.done }
    val total = inRange.sumOf { it.total }
    val skipped = inRange.sumOf { it.skipped }
    val xp = inRange.sumOf { it.xp }
    // Pending items on earlier days count as missed and today's as waiting. For example, 2 pending
    // yesterday and 3 today give missed 2 and waiting 3.
    val missed = inRange.filter { it.day < today }.sumOf { it.pending }
    val waiting = inRange.filter { it.day == today }.sumOf { it.pending }

    // plusMonths clamps to the month's last day, so a Jan 31 anchor moves to Feb 28 or 29.
    fun shift(direction: Long) {
        anchorString = when (period) {
            Period.DAY -> anchor.plusDays(direction)
            Period.WEEK -> anchor.plusWeeks(direction)
            Period.MONTH -> anchor.plusMonths(direction)
        }.toString()
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp)
    ) {
        item { StatsTitle() }
        item { PeriodSelector(period) { periodName = it.name } }
        item {
            // Forward is offered only while the whole period ends before today, so the period
            // containing today is the last one reachable.
            DateHeader(
                period = period,
                start = start,
                end = end,
                anchor = anchor,
                today = today,
                canForward = end < today,
                onBack = { shift(-1) },
                onForward = { shift(1) },
                onPick = { anchorString = it.toString() }
            )
        }
        item { SummaryCards(done, total, xp, skipped, missed, waiting) }
        if (period != Period.DAY) item { PeriodChart(period, start, end, inRange, today, onDay) }
        if (period == Period.MONTH) item { MonthCalendar(start, end, inRange, today, onDay) }
        if (period == Period.DAY) {
            item {
                DayHeader(
                    date = anchor,
                    sounds = fx,
                    onDay = onDay
                )
            }
            val missions = repo.missions(anchor)
            // Item keys are task ids, so each id must appear once in the list.
            items(missions, key = { it.taskId }) { MissionRow(it, anchor, today, onDay) }
            if (missions.isEmpty()) item { EmptyMissions() }
        }
        item { StatsFooter(missed, inRange, all) }
    }
}

@Composable
fun ProgressScreen(stats: List<DayStats>, today: LocalDate) {
    val xp = stats.sumOf { it.xp }
    val level = Rules.level(xp)
    val awards = Rules.achievements(stats, today)
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp)
    ) {
        item { ProgressTitle() }
        item { LevelCard(xp, level) }
        item { ProgressChart(stats, today) }
        item { AwardsHeader(awards) }
        // An odd number of awards leaves a last row holding a single award.
        items(awards.chunked(2)) { row ->
            AwardRow(row)
        }
        item { ProgressFooter() }
    }
}
