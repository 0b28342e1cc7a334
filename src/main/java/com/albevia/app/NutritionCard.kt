/*
 * Composables for the nutrition screens: a card with one day's totals, a row for each day of the
 * calorie history, a row for each food or burn entry, and the header of the dish picker. They only
 * format values that NutritionTotal, NutritionDay and FoodEntry already hold. Rows given a click
 * handler route taps through soundClick with the OPEN cue.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** The day's totals: eaten, burned, net, and the goal with the difference when one is set. */
@Composable fun NutritionCard(total: NutritionTotal, onClick: (() -> Unit)? = null) = CardBox(if (onClick == null) Modifier else Modifier.soundClick(Cue.OPEN, onClick = onClick)) {
    Label("ПИТАНИЕ")
    Spacer(Modifier.height(12.dp))
    // weight(1f) on each metric splits the row into three equal columns: eaten, burned and net.
    Row(Modifier.fillMaxWidth()) { Metric("${total.intake}", "Съедено", modifier = Modifier.weight(1f)); Metric("${total.burned}", "Сожжено", Coral, Modifier.weight(1f)); Metric("${total.net}", "Итог, ккал", Lime, Modifier.weight(1f)) }
    Spacer(Modifier.height(12.dp))
    // A null goal shows the "not set" text. Otherwise the goal and signedDifference are shown
    // together.
    Text(total.goal?.let { "Норма $it ккал · ${total.signedDifference}" } ?: "Норма не задана", color = Muted, fontSize = 12.sp)
    // Shown only when some entries have no calories, so the totals above leave them out.
    if (total.unknown > 0) Text("Без калорий: ${total.unknown} — итог неполный", color = Gold, fontSize = 12.sp)
    // This placeholder appears alongside the zero totals when recorded is 0.
    if (total.recorded == 0) Text("Пока без записей", color = Muted, fontSize = 12.sp)
}

/** One day of the calorie history: net, goal difference and what it is made of. */
@Composable fun NutritionHistoryRow(day: NutritionDay, onClick: () -> Unit) = Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Panel).soundClick(Cue.OPEN, onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
    val t = day.total
    Column(Modifier.weight(1f)) {
        Text(day.day.format(fullDate), fontSize = 14.sp)
        // listOfNotNull drops the burned and unknown parts when they are zero. For example, intake
        // 1800, burned 0 and unknown 2 gives "съедено 1800 · без калорий 2".
        Text(listOfNotNull("съедено ${t.intake}", "сожжено ${t.burned}".takeIf { t.burned > 0 }, "без калорий ${t.unknown}".takeIf { t.unknown > 0 }).joinToString(" · "), color = Muted, fontSize = 11.sp)
    }
    // The goal line appears only when signedDifference is non-null.
    Column(horizontalAlignment = Alignment.End) { Text(Nutrition.kcal(t.net), fontWeight = FontWeight.SemiBold); t.signedDifference?.let { Text("норма ${t.goal} · $it", color = Muted, fontSize = 11.sp) } }
}

/** A food or burn entry: photo (or flame), title, optional subtitle and its calories × portions. */
@Composable fun FoodEntryRow(entry: FoodEntry, subtitle: String? = null, onRow: () -> Unit) = Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(PanelLight).soundClick(Cue.OPEN, onClick = onRow).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
    // A "burn" entry shows a flame tile instead of a photo and prints its calories in Coral with a
    // leading minus.
    val burn = entry.kind == "burn"
    if (burn) Box(Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)).background(Panel), contentAlignment = Alignment.Center) { Icon(FaIcons.localFireDepartment, null, tint = Coral) }
    else FoodPhoto(entry.photo, Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)))
    Column(Modifier.weight(1f).padding(horizontal = 12.dp)) { Text(entry.title, fontSize = 15.sp); subtitle?.let { Text(it, color = Muted, fontSize = 11.sp) } }
    // The portions suffix is added only when portions is not exactly 1.0.
    val portions = if (entry.portions != 1.0) " × ${portionsText(entry.portions)}" else ""
    // Calories are multiplied by portions and rounded. For example, 250 × 1.5 gives 375 before the
    // suffix. Null calories show a fixed text with no suffix.
    Text(entry.calories?.let { (if (burn) "−" else "") + Nutrition.kcal((it * entry.portions).roundToInt()) + portions } ?: "Ккал не указаны", color = if (burn) Coral else White, fontSize = 13.sp)
}

@Composable fun LazyItemScope.dishPickerHeader() = Heading("Выбери блюдо", "Калории и фото перейдут в запись, порции поправишь там.")
