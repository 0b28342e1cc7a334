/*
 * Draws a rounded day-navigation bar with a previous-day button, a date label that opens a picker,
 * and a next-day button. All three send the new date to the same onDay callback. The row holds no
 * date state of its own, so the caller must pass the updated day back in for it to move.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class DayRow(private val day: LocalDate, private val onDay: (LocalDate) -> Unit, private val context: Context) {

@Composable operator fun invoke(scope: LazyItemScope) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(panel), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                IconTap(FaIcons.chevronLeft, "Предыдущий день", onClick = PreviousDayAction(onDay, day))
                // weight(1f) lets the label take all width left between the two icons.
                TextButton(OpenDatePickerAction(context, day, onDay), Modifier.weight(1f), content = { DayLabel(day)() })
                // Next is disabled once day is today or later, so stepping forward cannot pass
                // today; yesterday's row enables it, today's does not.
                IconButton(NextDayAction(onDay, day), enabled = day < LocalDate.now(), content = { NextDayIcon(day)() })
            }
    }
}
