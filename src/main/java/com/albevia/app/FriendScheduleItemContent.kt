/*
 * Draws one schedule row in a lazy list. It finds where the row's time span ends, asks
 * ScheduleProgress how far the viewed day is through that span, and builds the status text, icon
 * and highlight from the row's status and that fraction. The day comes from the shared dayState,
 * so changing it redraws every row.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalDateTime
import org.json.JSONObject

@Composable
internal fun LazyItemScope.FriendScheduleItemContent(
    index: Int,
    items: List<JSONObject>,
    rows: List<JSONObject>,
    friendNow: LocalDateTime?,
    dayState: MutableState<LocalDate>
) {
    val item = items[index]
    val minute = item.optInt("minute")
    // start of the next row, or the end of the day
    val nextMinute = rows
        .firstOrNull { it.optInt("minute") > minute }
        ?.optInt("minute")
        ?: 1440
    val viewedDay = dayState.value
    // friendNow must be non-null here. A fraction of zero or more marks this row as the current
    // one for both the label and the lighter background.
    val fraction = ScheduleProgress.fraction(minute, nextMinute, viewedDay, friendNow!!)
    val status = item.optString("status")
    // The done and skipped statuses are checked before the fraction, so a finished row never shows
    // the current label, though its background can still be lit.
    val info = item.optString("category") + " · " + when {
        status == "done" -> "Выполнено · +${item.optInt("xp")} XP"
        status == "skipped" -> "Пропущено"
        fraction >= 0f -> "Сейчас"
        else -> "Запланировано"
    }
    val icon = when {
        status == "done" -> "✓"
        status == "skipped" -> "−"
        else -> "○"
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(17.dp))
            .background(if (fraction >= 0f) panelLight else panel)
            .scheduleFill(fraction)
            .padding(15.dp)
    ) {
        Text(Rules.time(item.optInt("minute")), Modifier.width(58.dp), color = lime, fontSize = 16.sp)
        Column(Modifier.weight(1f)) {
            Text(item.optString("title"), color = Color(0xFFEEF5E8), fontSize = 16.sp)
            Text(info, Modifier.padding(top = 5.dp), color = Color(0xFFA0B3A2), fontSize = 12.sp)
        }
        Text(icon, color = lime, fontSize = 22.sp)
    }
}
