/*
 * Draws the next-day chevron, tinted muted while day is before today and edge otherwise, the same
 * test DayRow uses to enable it.
 */
package com.albevia.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import java.time.LocalDate

internal class NextDayIcon(private val day: LocalDate) {

@Composable operator fun invoke() {
                Icon(FaIcons.chevronRight, "Следующий день", tint = if (day < LocalDate.now()) muted else edge)
    }
}
