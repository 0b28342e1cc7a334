/*
 * StatsScreen turns a list of daily stats into a statistics view for one day, week or month around
 * a chosen anchor date. It keeps the period and anchor as saveable strings and derives the period
 * bounds from them. It then filters the stats to that range, but only up to today, and sums the
 * results for the summary, chart, calendar and mission items. Back, forward and date-pick only
 * rewrite the anchor, so all figures are recomputed from it. ProgressScreen sums all-time xp into
 * a level and lays out awards two per row.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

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
    val anchorState = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }; var anchorString by anchorState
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

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp)
    ) {
        item { StatsTitle() }
        item { PeriodSelector(period) { periodName = it.name } }
        item {
            // Back and forward step the anchor by one period; a tap on the title picks a date.
            StatsPeriodHeader(all, end, today, start, period, anchor, anchorState, inRange)()
        }
        item { SummaryCards(done, total, xp, skipped, missed, waiting) }
        if (period != Period.DAY) item { StatsPulseItem(period, start, end, inRange, today, onDay).Content() }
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
            items(missions, key = { it.taskId }) { MissionRow(it, past = anchor < today) { onDay(anchor) } }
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

/*
 * The pieces of StatsScreen and ProgressScreen, in the look of Design.kt: titles, the period
 * selector and its arrows, summary tiles, the month calendar, the day view and the awards.
 */
/** Moves the stats anchor one period back; StatsStepForward moves it one period on. */
internal open class StatsStepBack(private val period: Period, private val anchor: LocalDate, private val anchorString: MutableState<String>, private val direction: Long = -1) : () -> Unit {
    // plusMonths clamps to the month's last day, so a Jan 31 anchor moves to Feb 28 or 29.
    override fun invoke() {
        anchorString.value = when (period) {
            Period.DAY -> anchor.plusDays(direction)
            Period.WEEK -> anchor.plusWeeks(direction)
            Period.MONTH -> anchor.plusMonths(direction)
        }.toString()
    }
}
internal class StatsStepForward(period: Period, anchor: LocalDate, anchorString: MutableState<String>) : StatsStepBack(period, anchor, anchorString, 1)

@Composable fun StatsTitle() = Heading("Статистика", "Как проходят твои дни")
@Composable fun ProgressTitle() = Heading("Прогресс", "Уровни, опыт и награды")

@Composable fun PeriodSelector(period: Period, onSelect: (Period) -> Unit) = Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Panel).padding(4.dp)) {
    Period.values().forEach { p -> Text(p.label, Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (p == period) PanelLight else Color.Transparent).soundClick(Cue.NAVIGATE) { onSelect(p) }.padding(vertical = 10.dp), color = if (p == period) Lime else Muted, fontSize = 12.sp, textAlign = TextAlign.Center) }
}

// Done and total feed the ring; the other counts sit in tiles under it.
@Composable fun SummaryCards(done: Int, total: Int, xp: Int, skipped: Int, missed: Int, waiting: Int) = CardBox {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OrbitGraphic(if (total > 0) done.toFloat() / total else 0f, done, total)
        Spacer(Modifier.padding(10.dp))
        Metric("+$xp", "Опыт за период", Lime)
    }
    Spacer(Modifier.height(18.dp))
    Row { Metric("$skipped", "Пропущено", Coral, Modifier.weight(1f)); Metric("$missed", "Без отметки", Gold, Modifier.weight(1f)); Metric("$waiting", "Ожидают", Cyan, Modifier.weight(1f)) }
}

// Weeks start on Monday; a day with stats up to today opens that day.
@Composable fun MonthCalendar(start: LocalDate, end: LocalDate, data: List<DayStats>, today: LocalDate, onDay: (LocalDate) -> Unit) = CardBox {
    Heading("Календарь", "Цвет показывает долю выполненных задач")
    Spacer(Modifier.height(14.dp))
    val days = List(start.dayOfWeek.value - 1) { null } + generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.toList()
    days.chunked(7).forEach { week ->
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), Arrangement.spacedBy(4.dp)) {
            week.forEach { d ->
                val stat = data.firstOrNull { it.day == d }
                val color = if (stat == null || stat.total == 0) PanelLight else if (stat.percent >= 80) Lime else if (stat.percent > 0) Cyan else Edge
                Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(if (d == null) Color.Transparent else color.copy(alpha = .35f)).soundClick(Cue.NAVIGATE, d != null && stat != null && d <= today, DayOpenAction(onDay, d ?: today)::invoke), contentAlignment = Alignment.Center) {
                    if (d != null) Text("${d.dayOfMonth}", color = if (d == today) Lime else White, fontSize = 11.sp)
                }
            }
            repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

@Composable fun DayHeader(date: LocalDate, sounds: SoundFx, onDay: (LocalDate) -> Unit) = Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    Column(Modifier.weight(1f)) { Label(date.format(fullDate).uppercase(russian), cyan); Text("Задачи дня", fontSize = 18.sp, fontWeight = FontWeight.SemiBold) }
    Text("Открыть день", Modifier.clip(RoundedCornerShape(10.dp)).soundClick(Cue.NAVIGATE) { sounds.play(Cue.OPEN); DayOpenAction(onDay, date)() }.padding(10.dp), color = Lime, fontSize = 12.sp)
}

@Composable fun EmptyMissions() = Text("В этот день задач не было.", color = Muted, fontSize = 12.sp)

// Streaks count days with at least 80% of their tasks done.
@Composable fun StatsFooter(missed: Int, inRange: List<DayStats>, all: List<DayStats>) = CardBox {
    Row { Metric("${Rules.streak(all, LocalDate.now())}", "Серия дней", Lime, Modifier.weight(1f)); Metric("${Rules.bestStreak(all)}", "Лучшая серия", White, Modifier.weight(1f)); Metric("${inRange.count { it.total > 0 && it.percent >= 80 }}", "Дней от 80%", Cyan, Modifier.weight(1f)) }
    if (missed > 0) Text("Без отметки за период: $missed", Modifier.padding(top = 14.dp), color = Muted, fontSize = 11.sp)
}

// Every 500 XP is a level, so the bar shows the share of the current 500.
@Composable fun LevelCard(xp: Int, level: Int) = CardBox {
    Label(Rules.rank(level), Lime)
    Text("Уровень $level", Modifier.padding(top = 8.dp), fontSize = 30.sp, fontWeight = FontWeight.SemiBold)
    LinearProgressIndicator({ xp % 500 / 500f }, Modifier.fillMaxWidth().padding(vertical = 14.dp), color = Lime, trackColor = Edge)
    Text("Всего $xp XP · до следующего уровня ${500 - xp % 500} XP", color = Muted, fontSize = 12.sp)
}

// XP of the last 14 days, today on the right.
@Composable fun ProgressChart(stats: List<DayStats>, today: LocalDate) = CardBox {
    Heading("Опыт за две недели")
    Spacer(Modifier.height(16.dp))
    val days = (13 downTo 0).map { today.minusDays(it.toLong()) }
    val top = maxOf(1, days.maxOf { d -> stats.firstOrNull { it.day == d }?.xp ?: 0 })
    Row(Modifier.fillMaxWidth().height(110.dp), Arrangement.spacedBy(4.dp), Alignment.Bottom) {
        days.forEach { d ->
            val xp = stats.firstOrNull { it.day == d }?.xp ?: 0
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.fillMaxWidth().height((3 + 80 * xp / top).dp).clip(RoundedCornerShape(4.dp)).background(if (d == today) Lime else Cyan))
                Text(d.format(DateTimeFormatter.ofPattern("d")), Modifier.padding(top = 6.dp), color = Muted, fontSize = 9.sp)
            }
        }
    }
}

@Composable fun AwardsHeader(awards: List<Achievement>) = Heading("Награды", "Получено ${awards.count { it.earned }} из ${awards.size}")

// Awards not earned yet are dimmed.
@Composable fun AwardRow(row: List<Achievement>) = Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
    row.forEach { a ->
        Column(Modifier.weight(1f).alpha(if (a.earned) 1f else .45f).clip(Round).background(Panel).padding(16.dp)) {
            Text(a.symbol, color = if (a.earned) Lime else Muted, fontSize = 22.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Text(a.title, Modifier.padding(top = 8.dp), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(a.description, Modifier.padding(top = 4.dp), color = Muted, fontSize = 11.sp)
        }
    }
    if (row.size == 1) Spacer(Modifier.weight(1f))
}

@Composable fun ProgressFooter() = Text("Каждые 500 XP — новый уровень. Серия растёт, когда за день выполнено не меньше 80% задач.", color = Muted, fontSize = 11.sp, lineHeight = 17.sp)
