/*
 * Renders one date as small text, with a fixed label when it is today.
 */
package com.albevia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import java.time.LocalDate

internal class DayLabel(private val day: LocalDate) {

@Composable operator fun invoke() {
                // Today is re-read only when this recomposes, so the label stays as is across
                // midnight until then.
                Text(if (day == LocalDate.now()) "Сегодня" else day.format(fullDate), fontSize = 13.sp)
    }
}
