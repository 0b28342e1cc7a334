/*
 * Opens the system date picker preset to day and sends the picked date to onDay.
 */
package com.albevia.app

import android.app.DatePickerDialog
import android.content.Context
import java.time.LocalDate
import java.time.ZoneId

internal class OpenDatePickerAction(private val context: Context, private val day: LocalDate, private val onDay: (LocalDate) -> Unit) : () -> Unit {

override fun invoke() {
                // The dialog counts months from zero, hence m + 1 when reading the pick and
                // monthValue - 1 when presetting it; March is passed as 2.
                DatePickerDialog(context, { _, y, m, d -> onDay(LocalDate.of(y, m + 1, d)) }, day.year, day.monthValue - 1, day.dayOfMonth).apply {
                    // Latest selectable moment is the end of today
                    datePicker.maxDate = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1
                }.show()
    }
}
