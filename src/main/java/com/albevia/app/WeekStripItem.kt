/*
 * Shows WeekStrip as a lazy-list item for the selected day and today, forwarding day selection.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.LocalDate

class WeekStripItem(
    private val day: LocalDate,
    private val today: LocalDate,
    private val stats: List<DayStats>,
    private val onSelectDay: (LocalDate) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // Passes only the first stats entry's day, or null when stats is empty.
        WeekStrip(day, today, stats.firstOrNull()?.day, onSelectDay)
    }
}
