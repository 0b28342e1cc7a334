/*
 * Shows recurring payment subscriptions with their next payment date and reminder time, and lets
 * the user add, edit and delete them through dialogs. The screen keeps the list loaded from
 * Subscriptions.all in state and reloads it from the store after every save or delete, so the rows
 * always show what was persisted. Two saveable ids drive the dialogs: editing opens
 * SubscriptionEditor and deletingId opens a delete confirmation. The editor keeps its own saveable
 * copies of the fields and passes back a completed Subscription, which the screen saves.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.comparisons.compareBy

@Composable fun SubscriptionScreen(today: LocalDate, allowed: Boolean, onSettings: () -> Unit) {
    val context = LocalContext.current
    // Loaded once per composition entry. Later changes made elsewhere only appear after a save or
    // delete here reassigns it.
    val subscriptionsState = remember { mutableStateOf(Subscriptions.all(context)) }
    var subscriptions by subscriptionsState
    // null means no editor is shown, an empty string means a new subscription, and any other value
    // is the id of the subscription being edited.
    val editingState = rememberSaveable { mutableStateOf<String?>(null) }
    val deletingState = rememberSaveable { mutableStateOf<String?>(null) }
    var editing by editingState
    val deletingId by deletingState
    // Nearest payment first, with id and then name breaking ties so that rows due the same day
    // keep a stable order. The sort runs again only when the list or today changes.
    val ordered = remember(subscriptions, today) { subscriptions.sortedWith(compareBy({ it.dueFrom(today) }, { it.id }, { it.name })) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(22.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { Heading("Подписки") }
        // Sets editing to the empty string, which matches no stored id, so the editor opens on a
        // fresh Subscription.
        item { PrimaryButton("+  Добавить подписку", Modifier.fillMaxWidth().testTag("subscriptions_add"), Cue.OPEN) { editing = "" } }
        // Shown only while reminders are not allowed; onSettings is left to the caller.
        if (!allowed) item { TextButton(onSettings) { Text("Разрешить напоминания", color = cyan) } }
        if (ordered.isEmpty()) item { Text("Здесь появятся ближайшие платежи.", color = muted, fontSize = 14.sp) }
        // Keying by id lets Compose keep each row's state attached to its subscription when the
        // sort order changes.
        items(ordered.size, key = { ordered[it].id }) { i -> SubscriptionItemContent(ordered, today, editingState, deletingState).Content(i) }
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
        AlertDialog(onDismissRequest = CancelDeleteAction(deletingState), confirmButton = { TextButton(DeleteSubscriptionAction(context, deleting, subscriptionsState, deletingState)) { Text("Удалить", color = coral) } },
            dismissButton = { TextButton(CancelDeleteAction(deletingState)) { Text("Отмена") } }, title = { Text("Удалить подписку?") }, text = { Text("Напоминания об оплате «${deleting.name}» прекратятся.") })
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
