/*
 * Fills a lazy list for picking a dish, in a fixed order: a header, one clickable row per dish, a
 * create button, then a manual-entry button. Each dish row shows the dish's photo, title and
 * calorie line, plus an add icon. Clicking a row plays the open cue and passes that dish to the
 * choose callback. The create and manual callbacks go unchanged to their buttons, so this code
 * only wires the callers' actions to list items.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class DishPickerListContent(
    private val dishes: List<Dish>,
    private val onChoose: (Dish) -> Unit,
    private val onCreate: () -> Unit,
    private val onManual: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            dishPickerHeader()
        }
        // Rows are keyed by dish id, so ids must be unique within the list. The click lambda is
        // remembered per callback and dish, so recomposition reuses it.
        scope.items(dishes, key = { it.id }) { dish ->
            val onClick = remember(onChoose, dish) { { onChoose(dish) } }
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(panelLight).soundClick(Cue.OPEN, onClick = onClick).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                FoodPhoto(dish.photo, Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)))
                Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(dish.title, fontSize = 15.sp)
                    // A dish whose calories are null shows a fixed placeholder text in place of a
                    // number.
                    Text(dish.calories?.let { "$it ккал" } ?: "Ккал не указаны", color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 5.dp))
                }
                Icon(FaIcons.add, null, tint = lime)
            }
        }
        scope.item {
            with(DishPickerCreateButton(onCreate)) { Content() }
        }
        scope.item {
            with(DishPickerManualButton(onManual)) { Content() }
        }
    }
}
