/*
 * Builds the navigation header for one day, week or month of stats from the full history, the
 * period bounds, today and a mutable anchor string. invoke() reads these values to decide which
 * arrows appear, to format the title and to show the count of days in data. Navigation never
 * changes the anchor here: each arrow hands period, anchor and anchorString to StatsStepBack or
 * StatsStepForward, and the date picker writes the chosen date's toString() into anchorString.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Header row for one stats period: a back arrow, the period title with its observation count, and
 * a forward arrow. It is drawn inside one lazy-list item.
 */
internal class StatsPeriodHeader(
    private val all: List<DayStats>,
    private val end: LocalDate,
    private val today: LocalDate,
    private val start: LocalDate,
    private val period: Period,
    private val anchor: LocalDate,
    private val anchorString: MutableState<String>,
    private val data: List<DayStats>
) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Going back is possible only when the first recorded day lies before the current period
            val firstDay = all.firstOrNull()?.day
            // An empty history gives a null firstDay, so the back arrow is hidden. When start
            // equals the first recorded day, nothing earlier exists and the arrow is hidden too.
            val canGoBack = firstDay != null && start > firstDay
            if (canGoBack) {
                IconTap(
                    FaIcons.keyboardArrowLeft,
                    "Предыдущий период",
                    Cue.NAVIGATE,
                    onClick = StatsStepBack(period, anchor, anchorString)
                )
            } else {
                // Holds a fixed 44 dp slot where the arrow would sit, so the title column does not
                // shift when the arrow is hidden.
                Spacer(Modifier.width(44.dp))
            }
            // weight(1f) gives the title column all the width left between the two side slots.
            Column(
                Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val title = when (period) {
                    // Day and month titles come from anchor, while the week title comes from the
                    // start and end bounds.
                    Period.DAY -> anchor.format(DateTimeFormatter.ofPattern("d MMMM yyyy", russian))
                    Period.WEEK -> "${start.format(DateTimeFormatter.ofPattern("d MMM", russian))} — ${
                        end.format(
                            DateTimeFormatter.ofPattern("d MMM", russian)
                        )
                    }"
                    // LLLL is the standalone month name, which the Russian locale gives in lower
                    // case. Only the first character is upper-cased, and the isEmpty check keeps
                    // raw[0] from failing.
                    Period.MONTH -> anchor.format(DateTimeFormatter.ofPattern("LLLL yyyy", russian)).let { raw ->
                        if (raw.isEmpty()) raw else raw[0].toString().uppercase(Locale.ROOT) + raw.substring(1)
                    }
                }
                // A tap on the title picks any date up to today.
                Text(title, Modifier.soundClick(Cue.OPEN, onClick = OpenDatePickerAction(LocalContext.current, anchor) { anchorString.value = it.toString() }), fontSize = 16.sp, fontWeight = FontWeight.Medium)
                // This counts the entries in data, not the days in the period, so gaps in the
                // records lower it.
                Text(
                    "Дней наблюдений: ${data.size}",
                    Modifier.padding(top = 4.dp),
                    color = muted,
                    fontSize = 10.sp
                )
            }
            // A period that ends today or later has no next period to show, so the forward arrow
            // is replaced by the same 44 dp spacer.
            val canGoFwd = end < today
            if (canGoFwd) {
                IconTap(
                    FaIcons.keyboardArrowRight,
                    "Следующий период",
                    Cue.NAVIGATE,
                    onClick = StatsStepForward(period, anchor, anchorString)
                )
            } else {
                Spacer(Modifier.width(44.dp))
            }
        }
    }
}
