/*
 * Shows recurring payment subscriptions with their next payment date and reminder time, and lets
 * the user add, edit and delete them through dialogs. The screen keeps the list loaded from
 * Subscriptions.all in state and reloads it from the store after every save or delete, so the rows
 * always show what was persisted. Two saveable ids drive the dialogs: editing opens
 * SubscriptionEditor and deletingId opens a delete confirmation. The editor keeps its own saveable
 * copies of the fields and passes back a completed Subscription, which the screen saves.
 */
package com.albevia.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.comparisons.compareBy

@Composable fun SubscriptionScreen(today: LocalDate, allowed: Boolean, onSettings: () -> Unit) {
    val context = LocalContext.current
    // Loaded once per composition entry. Later changes made elsewhere only appear after a save or
    // delete here reassigns it.
    var subscriptions by remember { mutableStateOf(Subscriptions.all(context)) }
    // null means no editor is shown, an empty string means a new subscription, and any other value
    // is the id of the subscription being edited.
    var editing by rememberSaveable { mutableStateOf<String?>(null) }
    var deletingId by rememberSaveable { mutableStateOf<String?>(null) }
    // Nearest payment first, with id and then name breaking ties so that rows due the same day
    // keep a stable order. The sort runs again only when the list or today changes.
    val ordered = remember(subscriptions, today) { subscriptions.sortedWith(compareBy({ it.dueFrom(today) }, { it.id }, { it.name })) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(22.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { Text("Подписки", style = MaterialTheme.typography.headlineSmall) }
        // Sets editing to the empty string, which matches no stored id, so the editor opens on a
        // fresh Subscription.
        item { AddButton("Добавить подписку", "subscriptions_add") { editing = "" } }
        // Shown only while reminders are not allowed; onSettings is left to the caller.
        if (!allowed) item { TextButton(onSettings) { Icon(Icons.Outlined.Notifications, null, Modifier.padding(end = 8.dp)); Text("Разрешить напоминания") } }
        if (ordered.isEmpty()) item { EmptyScreen("Подписки не добавлены") }
        // Keying by id lets Compose keep each row's state attached to its subscription when the
        // sort order changes.
        items(ordered, key = { it.id }) { item ->
            AppCard(Modifier.testTag("subscription_${item.id}")) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) { Text(item.name, maxLines = 2, style = MaterialTheme.typography.titleMedium); Text("Следующий платеж ${item.dueFrom(today).format(paymentDate)}", color = muted); Text("${frequency(item.yearly)}, напоминание в день оплаты - ${Rules.time(item.minute)}", color = muted) }
                    TextButton({ editing = item.id }, Modifier.semantics { contentDescription = "Редактировать подписку ${item.name}" }) { Icon(Icons.Outlined.Edit, null) }
                    TextButton({ deletingId = item.id }, Modifier.semantics { contentDescription = "Удалить подписку ${item.name}" }) { Icon(Icons.Outlined.Delete, null) }
                }
            }
        }
    }
    editing?.let {
        // Recomputed only when the edited id changes. A blank or unknown id falls back to a new
        // Subscription starting today.
        val baseline = remember(it) { subscriptions.firstOrNull { item -> item.id == it } ?: Subscription(first = today) }
        // key restarts the editor's saveable fields for each id, so switching from one
        // subscription to another does not carry over the previous inputs.
        key(it) {
            SubscriptionEditor(baseline, { editing = null }) { item -> Subscriptions.save(context, item); subscriptions = Subscriptions.all(context); editing = null }
        }
    }
    // The dialog appears only while deletingId matches a loaded subscription. An id that has
    // already been removed shows nothing.
    subscriptions.firstOrNull { it.id == deletingId }?.let { deleting ->
        AlertDialog(onDismissRequest = { deletingId = null }, confirmButton = { TextButton({ Subscriptions.delete(context, deleting.id); subscriptions = Subscriptions.all(context); deletingId = null }) { Text("Удалить", color = coral) } },
            dismissButton = { TextButton({ deletingId = null }) { Text("Отмена") } }, title = { Text("Удалить подписку?") }, text = { Text("Напоминания об оплате «${deleting.name}» прекратятся.") })
    }
}

/**
 * Edits copies of the fields and reports them through onSave only when the user confirms.
 * Dismissing or cancelling calls onClose and leaves the original untouched.
 */
@Composable private fun SubscriptionEditor(subscription: Subscription, onClose: () -> Unit, onSave: (Subscription) -> Unit) {
    val context = LocalContext.current
    var name by rememberSaveable { mutableStateOf(subscription.name) }
    // Stored as text so it survives state saving. It is only ever written from LocalDate.toString,
    // so the parse below reads the same ISO form back.
    var dateText by rememberSaveable { mutableStateOf(subscription.first.toString()) }
    var yearly by rememberSaveable { mutableStateOf(subscription.yearly) }
    var minute by rememberSaveable { mutableIntStateOf(subscription.minute) }
    // Parsed again on every recomposition so the button label and the saved value always follow
    // dateText.
    val parsed = LocalDate.parse(dateText)
    // Saving is disabled while the name is blank. The entry keeps its id (a new Subscription gets
    // a UUID) and any fields this dialog does not edit.
    AlertDialog(onDismissRequest = onClose, confirmButton = {
        TextButton({ onSave(subscription.copy(name = name.trim(), first = parsed, yearly = yearly, minute = minute)) }, enabled = name.isNotBlank()) { Text("Сохранить") }
    }, dismissButton = { TextButton(onClose) { Text("Отмена") } }, title = { Text(if (subscription.name.isEmpty()) "Новая подписка" else "Изменить подписку") }, text = {
        Column(Modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Название подписки") }, singleLine = true)
            Text("Дата платежа", color = muted, fontSize = 13.sp)
            OutlineButton(parsed.format(paymentDate), Modifier.fillMaxWidth(), onClick = { pickPaymentDate(context, parsed) { dateText = it.toString() } })
            Text("Периодичность", color = muted, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // false gives the monthly chip and true the yearly one, so frequency(true) shows
                // "Раз в год".
                listOf(false, true).forEach { value -> FilterChip(yearly == value, { yearly = value }, label = { Text(frequency(value)) }) }
            }
            Text("Напоминание в день оплаты", color = muted, fontSize = 13.sp)
            // The picker receives the current minute and writes the chosen value straight back
            // into the saveable state.
            OutlineButton(Rules.time(minute), Modifier.fillMaxWidth(), onClick = { pickReminderTime(context, minute) { minute = it } })
        }
    })
}

/**
 * Gives the day without padding, the full month name in the russian locale, and a four-digit year.
 * The list and the editor share it.
 */
internal val paymentDate = DateTimeFormatter.ofPattern("d MMMM yyyy", russian)
internal fun frequency(yearly: Boolean) = if (yearly) "Раз в год" else "Раз в месяц"

/** The add button, the empty text and the row card of this screen, in the look of Design.kt. */
@Composable private fun AddButton(text: String, tag: String, onClick: () -> Unit) = PrimaryButton("+  $text", Modifier.fillMaxWidth().testTag(tag), Cue.OPEN, onClick = onClick)
@Composable private fun EmptyScreen(text: String) = Column { Text(text, fontSize = 16.sp); Text("Здесь появятся ближайшие платежи.", color = muted, fontSize = 14.sp) }
@Composable private fun AppCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) = Column(modifier.fillMaxWidth().clip(Round).background(Panel), content = content)

/**
 * The platform date picker on initial. DatePickerDialog months run 0–11, so the dialog gets
 * monthValue - 1 and the result gets month + 1; March is 2 inside the dialog.
 */
private fun pickPaymentDate(context: Context, initial: LocalDate, onPicked: (LocalDate) -> Unit) =
    DatePickerDialog(context, { _, year, month, day -> onPicked(LocalDate.of(year, month + 1, day)) }, initial.year, initial.monthValue - 1, initial.dayOfMonth).show()

/** The 24-hour time picker on minute (minutes since midnight); the result is hour * 60 + minute. */
private fun pickReminderTime(context: Context, minute: Int, onPicked: (Int) -> Unit) =
    TimePickerDialog(context, { _, h, m -> onPicked(h * 60 + m) }, minute / 60, minute % 60, true).show()
