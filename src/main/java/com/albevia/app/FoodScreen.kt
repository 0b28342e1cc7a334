/*
 * Renders the food tab as one LazyColumn whose items depend on the selected section. It reads
 * entries, missions, the day total and dishes from the repository, caching them by revision and
 * day. Dialogs are drawn after the list, each shown while its state holder is set. Every save or
 * delete calls the repository, then clears that state to close the dialog, so fresh data appears
 * only once revision changes.
 */
package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * The "Еда" tab. Section 0 is the day (card, entries, burn rows), 1 the dish library, 2 the calorie
 * history; picking a history day returns to section 0 on that day.
 */
@Composable fun FoodScreen(repository: Repository, revision: Int, day: LocalDate, onSelectDay: (LocalDate) -> Unit) {
    val context = LocalContext.current
    val selectDish = remember { mutableStateOf(false) }
    val editEntry = remember { mutableStateOf<FoodEntry?>(null) }
    val editDish = remember { mutableStateOf<Dish?>(null) }
    val burnMission = remember { mutableStateOf<Mission?>(null) }
    // rememberSaveable keeps the chosen section across activity recreation; the dialog states
    // above use plain remember and reset.
    val section = rememberSaveable { mutableIntStateOf(0) }
    var goalDialog by remember { mutableStateOf(false) }
    // Repository reads rerun only when revision or day changes, so new data needs a new revision.
    val entries = remember(revision, day) { repository.foodEntries(day) }
    val missions = remember(revision, day) { repository.missions(day) }
    val total = remember(revision, day) { repository.nutritionTotal(day) }
    val dishes = remember(revision) { repository.dishes() }
    // Only days with something recorded or a goal; the 370 days friends can see. Read only when shown.
    val history = if (section.intValue == 2) remember(revision) { repository.nutritionHistory(370).filter { it.total.recorded > 0 || it.total.goal != null } } else emptyList()
    // Any non-null planned burn counts, including zero.
    val burns = missions.filter { it.burnCalories != null }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 22.dp, end = 22.dp, top = 18.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { FoodSections(section) }
        when (section.intValue) {
            0 -> {
                // DayRow and the other row classes are built, then invoked with this item scope.
                item { DayRow(day, onSelectDay, context)(this) }
                // Tapping the goal area opens the goal dialog.
                item { with(NutritionItem(total) { goalDialog = true }) { Content() } }
                item { DishButtonsRow(selectDish, day, editEntry)(this) }
                item(content = FoodCountingHint.value)
                // EntryKey and BurnKey give rows stable keys, so they keep their identity when the
                // lists change.
                items(entries.size, { EntryKey(entries[it]) }) { FoodEntryItem(entries, missions, editEntry)(this, it) }
                items(burns.size, { BurnKey(burns[it]) }) { MissionBurnItem(burns, burnMission)(this, it) }
                // The empty card shows only when there are neither entries nor burns.
                if (entries.isEmpty() && burns.isEmpty()) item(content = EmptyDayCard.value)
            }
            1 -> {
                item(content = DishLibraryIntroCard.value)
                item(content = DishExamplesHint.value)
                item { NewDishButtonItem(editDish)(this) }
                // Dishes are paired per row, so 5 dishes make rows of 2, 2 and 1. A lone tile gets
                // a weight-1 Spacer so it keeps half the width instead of stretching.
                items(dishes.chunked(2), DishesKey) { row -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) { row.forEach { DishTile(it, EditDishAction(it, editDish), Modifier.weight(1f)) }; if (row.size == 1) Spacer(Modifier.weight(1f)) } }
                item(content = FoodPrivacyNote.value)
            }
            else -> {
                item(content = CalorieHistoryHeading.value)
                // Rows are keyed by the day's string; the section state is passed along so
                // choosing a day can switch back to section 0.
                items(history.size, { history[it].day.toString() }) { NutritionHistoryItem(history, { onSelectDay(it.day) }, section)(this, it) }
            }
        }
    }
    // Every callback closes the picker first. The manual option opens the entry editor on a blank
    // FoodEntry for the shown day.
    if (selectDish.value) DishPicker(dishes, { selectDish.value = false }, { selectDish.value = false; NewDishAction(editDish)() }, { selectDish.value = false; EntryForDishAction(day, it, editEntry)() }, { selectDish.value = false; editEntry.value = FoodEntry(day = day, title = "") })
    // Delete is offered only for saved dishes; an id of 0 gets null.
    editDish.value?.let { dish -> DishEditor(dish, { editDish.value = null }, { repository.saveDish(it); editDish.value = null }, if (dish.id == 0L) null else ({ repository.deleteDish(dish.id); editDish.value = null })) }
    // As with dishes, only entries with a non-zero id can be deleted.
    editEntry.value?.let { entry -> FoodEntryEditor(entry, { editEntry.value = null }, { repository.saveFoodEntry(it); editEntry.value = null }, if (entry.id == 0L) null else ({ repository.deleteFoodEntry(entry.id); editEntry.value = null })) }
    burnMission.value?.let { MissionBurnDialog(it, ClearBurnEditorAction(burnMission), SaveBurnAction(repository, it, burnMission)) }
    // The goal is saved for the day currently shown, starting from that day's current goal.
    if (goalDialog) CalorieGoalDialog(total.goal, { goalDialog = false }) { repository.setCalorieGoal(day, it); goalDialog = false }
}

@Composable private fun FoodSections(section: MutableIntState) = Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // The index i matches the section branches: 0 is the day, 1 the dishes, 2 the history.
    listOf("День", "Блюда", "История").forEachIndexed { i, text -> val on = section.intValue == i; Box(Modifier.clip(RoundedCornerShape(10.dp)).background(if (on) PanelLight else Color.Transparent).soundClick(Cue.NAVIGATE) { section.intValue = i }.padding(horizontal = 14.dp, vertical = 8.dp)) { Text(text, color = if (on) Lime else Muted, fontSize = 13.sp) } }
}

/**
 * The whole tile is clickable with the OPEN sound; a null calorie value shows the placeholder
 * text.
 */
@Composable private fun DishTile(dish: Dish, onClick: () -> Unit, modifier: Modifier) = Column(modifier.clip(RoundedCornerShape(16.dp)).background(Panel).soundClick(Cue.OPEN, onClick = onClick).padding(10.dp)) {
    FoodPhoto(dish.photo, Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp)))
    Text(dish.title, Modifier.padding(top = 8.dp), fontSize = 14.sp, maxLines = 2)
    Text(dish.calories?.let { Nutrition.kcal(it) } ?: "Ккал не указаны", color = Muted, fontSize = 11.sp)
}
