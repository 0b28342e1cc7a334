/*
 * Draws the header for the selected day inside a lazy list: an uppercase date label, then a title
 * and a subtitle whose texts depend on whether the day equals today.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

class DayHeaderItem(private val day: LocalDate, private val today: LocalDate) {
    @Composable
    fun LazyItemScope.Content() {
        Column {
            // Formats the day with the fullDate pattern, uppercases it with the russian locale,
            // and shows it in cyan.
            Label(day.format(fullDate).uppercase(russian), cyan)
            Spacer(Modifier.height(9.dp))
            // LocalDate equality compares year, month and day, and the same check picks the
            // subtitle below.
            Text(
                if (day == today) "Сегодня" else "Твоя история.",
                fontSize = 27.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-1).sp
            )
            Spacer(Modifier.height(7.dp))
            Text(
                if (day == today) "Планы, привычки и время для себя." else "Каждая отметка — часть твоего прогресса.",
                color = muted,
                fontSize = 12.sp
            )
        }
    }
}
