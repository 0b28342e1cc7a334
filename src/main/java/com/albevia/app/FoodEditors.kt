/*
 * Provides the food dialogs: a dish picker sheet, a dish editor with photo import, a food entry
 * editor, and a shared calorie dialog reused for mission burns and the daily goal. Each editor
 * keeps its fields as text state seeded from the passed object and only hands a result back
 * through its onSave action. Save buttons are enabled by the same checks that mark fields as
 * errors, so the red outline and the disabled button always agree. Delete appears only when the
 * caller passes onDelete.
 */
package com.albevia.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Shared by every calorie field. KeyboardType.Number only asks for a numeric keyboard and does not
 * filter input, so validity still comes from Nutrition.validInput.
 */
private val numbers = KeyboardOptions(keyboardType = KeyboardType.Number)

/** 1.0 shows as "1", 1.5 as "1.5". */
internal fun portionsText(p: Double) = if (p % 1.0 == 0.0) p.toLong().toString() else p.toString()

/** Picker of saved dishes, with "create" and "manual" rows at the end. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun DishPicker(dishes: List<Dish>, onClose: () -> Unit, onCreate: () -> Unit, onChoose: (Dish) -> Unit, onManual: () -> Unit) = ModalBottomSheet(onDismissRequest = onClose, containerColor = Panel) {
    // The list body comes from DishPickerListContent, built from the dishes and the three
    // callbacks. It has 22dp side padding and 10dp between rows.
    LazyColumn(contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = DishPickerListContent(dishes, onChoose, onCreate, onManual))
}

/** Save stays disabled until the input passes saveDish's checks, and while a photo loads. */
@Composable fun DishEditor(dish: Dish, onClose: () -> Unit, onSave: (Dish) -> Unit, onDelete: (() -> Unit)? = null) {
    // rememberCoroutineScope is bound to this composition, so a photo import launched from it is
    // cancelled if the dialog leaves the screen.
    val context = LocalContext.current; val scope = rememberCoroutineScope()
    // Keyed on dish, so passing a different dish resets the fields, while recompositions with the
    // same dish keep the user's edits.
    val title = remember(dish) { mutableStateOf(dish.title) }; val photo = remember(dish) { mutableStateOf(dish.photo) }
    // Calories are edited as text so the field can hold partial or empty input; a null value
    // starts as an empty field.
    val calories = remember(dish) { mutableStateOf(dish.calories?.toString() ?: "") }
    // These two states have no key, so unlike the fields they keep their values if the dish
    // argument changes while the dialog stays composed.
    val loading = remember { mutableStateOf(false) }; val error = remember { mutableStateOf<String?>(null) }
    // A null uri, from a cancelled pick, does nothing. Otherwise importDishPhoto runs in the
    // dialog's scope and receives the loading, error and photo states.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { scope.launch { importDishPhoto(loading, error, context, it, photo) } } }
    // In the dismiss row, the delete button appears only when onDelete is non-null; FoodScreen
    // passes null for unsaved dishes with id 0.
    AlertDialog(onDismissRequest = onClose, confirmButton = {
        TextButton(DishSaveAction(onSave, dish, title, photo, calories), enabled = title.value.isNotBlank() && Nutrition.validInput(calories.value) && !loading.value) { Text("Сохранить") }
    }, dismissButton = { Row { if (onDelete != null) TextButton(onDelete, content = DeleteButtonLabel.value); TextButton(onClose) { Text("Отмена") } } }, title = { Text(if (dish.id == 0L) "Новое блюдо" else "Изменить блюдо") }, text = {
        Column(Modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            // FoodPhoto gets the current, possibly null, photo at full width and 150dp high with
            // 16dp rounded corners.
            FoodPhoto(photo.value, Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(16.dp)))
            Row {
                // The label follows three states in order: loading first, then no photo yet, then
                // a replace prompt.
                TextButton(PhotoPickerGuardAction(picker, loading)) { Text(if (loading.value) "Загрузка…" else if (photo.value == null) "Выбрать фото" else "Заменить фото") }
                // Clearing is offered only while a photo is set.
                if (photo.value != null) TextButton(ClearPhotoAction(photo)) { Text("Убрать фото", color = muted) }
            }
            // Any import error shows in coral at 12sp and disappears when error is null.
            error.value?.let { Text(it, color = coral, fontSize = 12.sp) }
            // Title edits go through TitleChangeAction; a blank title keeps Save disabled.
            OutlinedTextField(title.value, TitleChangeAction(title), Modifier.fillMaxWidth(), label = { Text("Название блюда") }, singleLine = true)
            // isError uses the same Nutrition.validInput check as the Save button.
            OutlinedTextField(calories.value, CaloriesChangeAction(calories), Modifier.fillMaxWidth(), label = { Text("Ккал на порцию") }, isError = !Nutrition.validInput(calories.value), keyboardOptions = numbers, singleLine = true)
        }
    })
}

/** Save stays disabled until title, calories and portions pass saveFoodEntry's checks. */
@Composable fun FoodEntryEditor(entry: FoodEntry, onClose: () -> Unit, onSave: (FoodEntry) -> Unit, onDelete: (() -> Unit)? = null) {
    // The three fields are keyed on entry, so opening another entry resets them.
    val title = remember(entry) { mutableStateOf(entry.title) }
    val calories = remember(entry) { mutableStateOf(entry.calories?.toString() ?: "") }
    val portions = remember(entry) { mutableStateOf(portionsText(entry.portions)) }
    // Recomputed on each recomposition from the portions text. A comma is read as a decimal point,
    // and the value must be finite and in (0, 100]: "1,5" gives 1.5, while "0", "150" and "abc"
    // give null.
    val amount = portions.value.replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 && it <= 100 }
    // Burn entries use different labels and hide the portions field.
    val burn = entry.kind == "burn"
    // amount is required in every case, so a burn entry can only be saved when its stored
    // portions, shown through portionsText, parse into the allowed range.
    AlertDialog(onDismissRequest = onClose, confirmButton = {
        TextButton(FoodEntrySaveAction(onSave, entry, amount, title, calories), enabled = amount != null && title.value.isNotBlank() && Nutrition.validInput(calories.value)) { Text("Сохранить") }
    }, dismissButton = { Row { if (onDelete != null) TextButton(onDelete, content = DeleteButtonLabel.value); TextButton(onClose) { Text("Отмена") } } }, title = { Text(if (entry.id != 0L) "Изменить запись" else if (burn) "Расход" else "Приём пищи") }, text = {
        Column(Modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            // The photo is display only here, 130dp high; this editor has no picker.
            if (entry.photo != null) FoodPhoto(entry.photo, Modifier.fillMaxWidth().height(130.dp).clip(RoundedCornerShape(16.dp)))
            // The label comes from EntryKindLabel for this entry, and title edits pass through
            // TitleLengthGuard.
            OutlinedTextField(title.value, TitleLengthGuard(title), Modifier.fillMaxWidth(), label = { EntryKindLabel(entry)() }, singleLine = true)
            // A burn entry's calories are a single amount, while a meal's are per portion.
            OutlinedTextField(calories.value, CaloriesChangeHandler(calories), Modifier.fillMaxWidth(), label = { Text(if (burn) "Ккал" else "Ккал на порцию") }, isError = !Nutrition.validInput(calories.value), keyboardOptions = numbers, singleLine = true)
            // The decimal keyboard allows a separator, and the error flag is the same amount ==
            // null test that gates Save.
            if (!burn) OutlinedTextField(portions.value, PortionsInputFilter(portions), Modifier.fillMaxWidth(), label = { Text("Порции") }, isError = amount == null, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            // Shown only for entries tied to a task whose status is not "done".
            if (entry.taskId != null && entry.status != "done") Text("Учитывается после отметки «Выполнено».", color = muted, fontSize = 12.sp)
        }
    })
}

/** Planned burn of one mission; an empty field clears the plan. */
@Composable fun MissionBurnDialog(mission: Mission, onClose: () -> Unit, onSave: (Int?) -> Unit) = CalorieDialog("${mission.title} · ${Rules.time(mission.minute)}", "Сколько ккал уйдёт на задачу. Учитывается после отметки «Выполнено».", mission.burnCalories, onClose, onSave)

/** The day's calorie goal; an empty field means no goal. */
@Composable fun CalorieGoalDialog(goal: Int?, onClose: () -> Unit, onSave: (Int?) -> Unit) = CalorieDialog("Норма калорий", "Итог дня сравнивается с нормой. Норма сегодняшнего дня переходит на следующие дни.", goal, onClose, onSave)

/**
 * Used by both MissionBurnDialog and CalorieGoalDialog; onSave gets Int? through
 * CalorieSaveAction.
 */
@Composable private fun CalorieDialog(title: String, hint: String, value: Int?, onClose: () -> Unit, onSave: (Int?) -> Unit) {
    // There is no remember key, so value is read only on first composition, and a changed value
    // argument does not reset the text while the dialog stays shown.
    val text = remember { mutableStateOf(value?.toString() ?: "") }
    // Save is enabled only while Nutrition.validInput accepts the text; the field's error flag
    // uses the same check.
    AlertDialog(onDismissRequest = onClose, confirmButton = { TextButton(CalorieSaveAction(onSave, text), enabled = Nutrition.validInput(text.value)) { Text("Сохранить") } },
        dismissButton = { TextButton(onClose) { Text("Отмена") } }, title = { Text(title) }, text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { Text(hint, color = muted, fontSize = 13.sp); OutlinedTextField(text.value, CalorieTextChange(text), Modifier.fillMaxWidth().padding(top = 4.dp), label = { Text("Ккал") }, isError = !Nutrition.validInput(text.value), keyboardOptions = numbers, singleLine = true) }
        })
}
