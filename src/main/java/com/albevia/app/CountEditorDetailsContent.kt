/*
 * Renders the date, time and repeat controls of the countdown editor. Each choice copies countdown
 * with one field changed and hands the copy to raw.updateCountdown. The dialogs are built on click
 * and start from the current values.
 */
package com.albevia.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import java.time.LocalDate

internal class CountEditorDetailsContent(
    private val countdown: Countdown,
    private val context: Context,
    private val raw: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("Дата события", color = muted, fontSize = 13.sp)
        val dateText = countdown.date.format(eventDate)
        OutlineButton(dateText, Modifier.fillMaxWidth()) {
            // DatePickerDialog months are zero-based, so the picker gets monthValue - 1 and the
            // callback adds 1 back: picking March gives month 2, which is stored as 3.
            DatePickerDialog(
                context,
                { _, year, month, day -> raw.updateCountdown(countdown.copy(date = LocalDate.of(year, month + 1, day))) },
                countdown.date.year, countdown.date.monthValue - 1, countdown.date.dayOfMonth,
            ).show()
        }
        // A negative minute marks an all-day event; turning it off starts at 09:00.
        Toggle("Весь день", countdown.minute < 0) { allDay -> raw.updateCountdown(countdown.copy(minute = if (allDay) -1 else 540)) }
        if (countdown.minute >= 0) {
            OutlineButton(Rules.time(countdown.minute), Modifier.fillMaxWidth()) {
                // minute counts minutes since midnight, so 540 opens the 24-hour picker at 9:00,
                // and choosing 14:30 stores 870.
                TimePickerDialog(
                    context,
                    { _, hour, minute -> raw.updateCountdown(countdown.copy(minute = hour * 60 + minute)) },
                    countdown.minute / 60, countdown.minute % 60, true,
                ).show()
            }
        }
        val label = countdown.cadence.label
        val options = Cadence.values().map { it.label }
        // The picked index is looked up in Cadence.values(), so options must keep the enum's
        // order.
        OptionMenu("Повторение", label, options) { i -> raw.updateCountdown(countdown.copy(cadence = Cadence.values()[i])) }
    }
}
