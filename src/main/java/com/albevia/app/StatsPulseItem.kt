/*
 * Draws a card with one vertical bar for each day from start to end inclusive, and each bar's
 * height comes from the matching DayStats percent. For each date, the list is searched for the
 * first entry with that day. A day counts as filled when it has stats and is on or before today. A
 * filled day gets a full-strength background track and passes true to the click modifier, whose
 * action calls onDay with that date. Labels show short weekday names for a week and selected day
 * numbers for a month.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.max

class StatsPulseItem(private val period: Period, private val start: LocalDate, private val end: LocalDate, private val data: List<DayStats>, private val today: LocalDate, private val onDay: (LocalDate) -> Unit) {
    @Composable
    fun Content() {
        CardBox {
            Heading(if (period == Period.WEEK) "Пульс недели" else "Пульс месяца", "Доля выполненных задач за каждый день")
            Spacer(Modifier.height(22.dp))
            // The day count is inclusive, so a start and end six days apart give 7 columns.
            val total = ChronoUnit.DAYS.between(start, end).toInt() + 1
            Row(
                Modifier.fillMaxWidth().height(130.dp),
                horizontalArrangement = Arrangement.spacedBy(if (period == Period.WEEK) 10.dp else 3.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                for (i in 0 until total) {
                    val date = start.plusDays(i.toLong())
                    // If data holds the same day twice, the first entry wins, and a day with no
                    // entry yields null.
                    val stat = data.firstOrNull { it.day == date }
                    val filled = stat != null && !date.isAfter(today)
                    Column(
                        Modifier.weight(1f).fillMaxHeight().soundClick(Cue.NAVIGATE, filled) { onDay(date) },
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.BottomCenter) {
                            // This is a fixed 100dp track behind the bar, dimmed to 35% alpha when
                            // the day is not filled.
                            Box(Modifier.fillMaxWidth().height(100.dp).clip(RoundedCornerShape(5.dp)).background(if (filled) panelLight else panelLight.copy(alpha = 0.35f)))
                            // The bar height is the percent in dp, with a floor of 3dp so that
                            // empty days still show a sliver: percent 60 gives 60dp, while percent
                            // 0 or no stat gives 3dp.
                            Box(Modifier.fillMaxWidth().height(max(3, stat?.percent ?: 0).dp).clip(RoundedCornerShape(5.dp)).background(if (stat != null && stat.percent > 0) if (date == today) lime else cyan else edge))
                        }
                        Spacer(Modifier.height(8.dp))
                        // Month labels show day 1 and then every fifth index, so i = 0, 4 and 9
                        // give 1, 5 and 10, and the other columns stay blank.
                        val lbl = if (period == Period.WEEK) date.format(DateTimeFormatter.ofPattern("EE", russian)) else if (i == 0 || (i + 1) % 5 == 0) "${i + 1}" else ""
                        Text(lbl, color = if (date == today) lime else muted, fontSize = 9.sp)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text("Нажми на день, чтобы посмотреть задачи", color = muted, fontSize = 10.sp)
        }
    }
}
