/*
 * Shows the stored countdowns as a list that ticks every second, plus a full-screen editor for one
 * countdown. CountdownScreen loads the list from Countdowns, sorts it, and keeps two saveable ids.
 * editId chooses which countdown the editor dialog is open on, and an empty string means a new
 * one. deleteId chooses which countdown the confirm dialog asks about. Rows only set those ids;
 * saving and deleting go through Countdowns and then reload the list, while the editor keeps its
 * draft as JSON text and parses it again on each change.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.saveable.rememberSaveable
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Formats a date as day, full month name and four-digit year with the `russian` locale; this is
 * the form used on a row's date line.
 */
internal val eventDate = DateTimeFormatter.ofPattern("d MMMM yyyy", russian)

/**
 * Hours are not wrapped at a day, so 3725 gives 01:02:05 and 90061 gives 25:01:01; Locale.ROOT
 * keeps the digits ASCII whatever the device locale is.
 */
private fun clock(seconds: Long): String =
    String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)

@Composable
private fun currentTime(): ZonedDateTime {
    // The state object survives recomposition, so the loop below and each read share it; reading
    // value at the end makes each caller recompose once a second.
    val now = remember { mutableStateOf(ZonedDateTime.now()) }
    // Keyed on Unit, so the loop starts once per entry into composition and is cancelled when the
    // caller leaves; the first tick waits a second, so the first value is the time of the first
    // composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            now.value = ZonedDateTime.now()
        }
    }
    return now.value
}

/** The countdown editor is an overlay above main UI. */
@Composable
fun CountdownScreen(initialId: String?) {
    val context = LocalContext.current
    // Loaded once per entry into composition and reassigned only after a save or delete, so
    // storage changes made elsewhere appear only then or on a fresh entry.
    val items = remember { mutableStateOf(Countdowns.all(context)) }
    // Starts on initialId only if a stored item has that id; a null or unknown id leaves the
    // editor closed, and being saveable it reopens after recreation.
    val editId = rememberSaveable { mutableStateOf(items.value.firstOrNull { it.id == initialId }?.id) }
    val deleteId = rememberSaveable { mutableStateOf<String?>(null) }

    // Ticks every second, but the sort below is keyed on date, hour and minute only, so it reruns
    // at most once a minute and a target passing mid-minute keeps its place until the next minute.
    val now = currentTime()
    // Finished events (target passed and not today) go last, the rest by target time.
    val sorted = remember(items.value, now.toLocalDate(), now.hour, now.minute) {
        // false sorts before true, so open events come first; an event whose target passed earlier
        // today stays among them, ordered by its target.
        items.value.sortedWith(compareBy(
            { it.target(now) < now && it.target(now).toLocalDate() != now.toLocalDate() },
            { it.target(now) },
        ))
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { Text("ОТСЧЁТ", color = ghost, fontSize = 12.sp) }
        item { countdownListHeading(editId) }
        if (sorted.isEmpty()) {
            item { Text("Отсчёты ещё не добавлены.", color = muted, fontSize = 14.sp) }
        }
        // Rows are keyed by id so they keep their identity when the order changes; LazyColumn
        // rejects duplicate keys, so ids must be unique.
        items(sorted.size, key = { sorted[it].id }) { index ->
            CountdownRow(sorted[index], now, editId, context, deleteId)
        }
    }

    // An empty id, or one no longer loaded, matches no item and gives a fresh Countdown(), so the
    // same path both edits and creates.
    editId.value?.let { selected ->
        val original = remember(selected) { items.value.firstOrNull { it.id == selected } ?: Countdown() }
        // Keying on the id drops the editor's saveable draft when another countdown is opened, so
        // unsaved edits never carry over from one item to another.
        key(selected) {
            // Save stores first and reloads after, so the list shows the edit, and then clears
            // editId to close the dialog.
            CountEditor(
                original,
                close = { editId.value = null },
                save = { edited ->
                    Countdowns.save(context, edited)
                    items.value = Countdowns.all(context)
                    editId.value = null
                },
            )
        }
    }

    // The dialog exists only while deleteId names a loaded item; after a delete the reloaded list
    // no longer holds it, so the dialog goes away.
    items.value.firstOrNull { it.id == deleteId.value }?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteId.value = null },
            confirmButton = {
                TextButton(onClick = { deleteCountdown(context, item, items, deleteId) }) {
                    Text("Удалить", color = coral)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteId.value = null }) {
                    Text("Отмена", color = muted)
                }
            },
            title = { Text("Удалить событие?", color = white) },
            text = { Text(item.title) },
        )
    }
}

/** The heading, and the button that opens the editor on a new countdown: "" matches no stored id. */
@Composable
fun countdownListHeading(editId: MutableState<String?>) = Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
    Heading("Отсчёты")
    PrimaryButton("+  Новый отсчёт", Modifier.fillMaxWidth(), Cue.OPEN) { editId.value = "" }
}

/** One countdown: ring, title, note and date; a tap edits it, the buttons pin it or ask to delete it. */
@Composable
fun CountdownRow(event: Countdown, now: ZonedDateTime, editId: MutableState<String?>, context: Context, deleteId: MutableState<String?>) {
    // Every row derives its view from the screen's shared now, so all rows show the same second.
    val view = event.view(now)
    // The whole card opens the editor on this id; the pin and delete buttons below handle their
    // own clicks.
    CardBox(Modifier.soundClick(Cue.OPEN) { editId.value = event.id }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CountRing(event, view, Modifier.size(76.dp))
            Column(Modifier.weight(1f).padding(start = 14.dp)) {
                Text(event.title, color = white, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                if (event.note.isNotBlank()) Text(event.note, color = muted, fontSize = 13.sp)
                // A negative minute means no time of day, so nothing is added; otherwise
                // Rules.time formats it.
                val time = if (event.minute >= 0) " · " + Rules.time(event.minute) else ""
                // ONCE adds nothing to the line; every other cadence appends its label.
                val cadence = if (event.cadence != Cadence.ONCE) " · " + event.cadence.label else ""
                Text(event.date.format(eventDate) + time + cadence, color = lime, fontSize = 13.sp)
                // The clock shows only for timer events with time left; at zero or below it is
                // hidden, not shown as 00:00:00.
                if (event.timer && view.seconds > 0) Text(clock(view.seconds), color = white, fontSize = 15.sp)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TextButton({ CountdownWidget.pin(context, event) }) { Text("На рабочий стол", color = cyan) }
            // Only marks the id; the confirm dialog in CountdownScreen does the removal.
            TextButton({ deleteId.value = event.id }) { Text("Удалить", color = muted) }
        }
    }
}

/** Removes before reloading, or the deleted item would come back; clearing deleteId closes the dialog. */
fun deleteCountdown(context: Context, item: Countdown, items: MutableState<List<Countdown>>, deleteId: MutableState<String?>) {
    Countdowns.remove(context, item.id)
    items.value = Countdowns.all(context)
    deleteId.value = null
}

@Composable
internal fun OptionMenu(label: String, selected: String, choices: List<String>, pick: (Int) -> Unit) {
    // Each menu keeps its own flag; tapping the row opens it, and either a dismiss or a pick
    // closes it.
    val expanded = remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier.fillMaxWidth().soundClick { expanded.value = true }.padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, color = muted, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text("$selected  ▾", color = white, fontSize = 14.sp)
        }
        DropdownMenu(expanded.value, { expanded.value = false }) {
            // pick receives the index into choices, not the text; selected is only displayed, so
            // the caller maps the index back to a value.
            choices.forEachIndexed { index, option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = { pick(index); expanded.value = false },
                )
            }
        }
    }
}

@Composable
internal fun Toggle(label: String, enabled: Boolean, change: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = white, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // change receives the switch's new value; enabled is not updated here, so the caller must
        // store that value for the switch to move.
        Switch(enabled, change)
    }

@Composable
fun CountEditor(original: Countdown, close: () -> Unit, save: (Countdown) -> Unit) {
    // The draft is kept as JSON text because a String is saveable, so unsaved edits survive
    // recreation; it starts as the original's JSON.
    val draftText = rememberSaveable { mutableStateOf(original.json().toString()) }
    // Parsed again only when the text changes; field edits rewrite this text through
    // updateCountdown.
    val draft = remember(draftText.value) { Countdown.parse(draftText.value) }
    val options = rememberSaveable { mutableStateOf(false) }
    val layer = rememberSaveable { mutableIntStateOf(0) }
    // Filled once from draft.window and not synced from the draft again here, so later changes to
    // the draft do not overwrite what is typed.
    val windowText = rememberSaveable { mutableStateOf(draft.window.toString()) }
    val context = LocalContext.current
    // currentTime ticks every second, so the preview ring and clock keep updating while the dialog
    // is open.
    val preview = draft.view(currentTime())

    // usePlatformDefaultWidth = false lets the Surface fill the screen instead of the platform
    // dialog width; dismissing only calls close, so nothing is saved.
    Dialog(
        onDismissRequest = close,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = ink) {
            countdownEditorContent(
                onClose = close,
                original = original,
                draft = draft,
                windowText = windowText,
                onSave = save,
                preview = preview,
                draftText = draftText,
                context = context,
                options = options,
                layer = layer,
            )
        }
    }
}

/** The one draft writer: the edited copy becomes the draft's JSON text, which CountEditor parses again. */
internal fun MutableState<String>.updateCountdown(countdown: Countdown) { value = countdown.json().toString() }

/** The editor's body: header, live preview, texts, date, ring options and the save button. */
@Composable
fun countdownEditorContent(onClose: () -> Unit, original: Countdown, draft: Countdown, windowText: MutableState<String>, onSave: (Countdown) -> Unit, preview: CountView, draftText: MutableState<String>, context: Context, options: MutableState<Boolean>, layer: MutableIntState) =
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The heading reads original, not draft, so typing a title into a new countdown does not
        // switch it to the edit heading.
        Heading(if (original.title.isBlank()) "Новый отсчёт" else "Изменить отсчёт", trailing = { TextButton(onClose) { Text("Закрыть", color = muted) } })
        // Ring and clock preview the unsaved draft with the view computed in CountEditor.
        CountRing(draft, preview, Modifier.size(150.dp).align(Alignment.CenterHorizontally))
        if (draft.timer && preview.seconds > 0) Text(clock(preview.seconds), Modifier.align(Alignment.CenterHorizontally), color = white, fontSize = 20.sp)
        // Each field action gets this composition's draft and draftText, the text the draft is
        // parsed from.
        OutlinedTextField(draft.title, CountEditorTitleAction(draft, draftText), Modifier.fillMaxWidth(), label = { Text("Название") }, singleLine = true)
        OutlinedTextField(draft.note, CountEditorNoteAction(draft, draftText), Modifier.fillMaxWidth(), label = { Text("Заметка") })
        with(CountEditorDetailsContent(draft, context, draftText)) { Content() }
        // options, layer and windowText are held in CountEditor as saveable state, so they survive
        // recreation along with the draft.
        CountEditorColumn(options = options, countdown = draft, layer = layer, raw = draftText, windowText = windowText)
        // Not remembered: the action captures this composition's draft.
        PrimaryButton("Сохранить", Modifier.fillMaxWidth(), Cue.SAVE, draft.title.isNotBlank(), CountEditorSaveAction(onSave, draft))
    }

@Composable
internal fun ColorDot(value: Int, label: String, chosen: Boolean, onClick: () -> Unit) {
    // The outer 44dp box is the touch target and carries the label and selected state for
    // accessibility; the visible dot is the 30dp circle inside.
    Box(
        modifier = Modifier
            .size(44.dp)
            .semantics {
                this.contentDescription = label
                this.selected = chosen
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Color(value) reads value as a packed ARGB int; the chosen dot gets a 3dp white ring and
        // the others a 1dp muted one.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(Color(value))
                .border(if (chosen) 3.dp else 1.dp, if (chosen) white else muted, CircleShape),
        )
    }
}
