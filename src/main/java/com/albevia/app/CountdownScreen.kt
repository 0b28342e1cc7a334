package com.albevia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.saveable.rememberSaveable
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

private val eventDate = DateTimeFormatter.ofPattern("d MMMM yyyy", russian)

/**
 * Hours are not wrapped at 24, while minutes and seconds are. For example, 90061 seconds gives
 * "25:01:01". Locale.ROOT keeps the digits ASCII whatever the device locale is.
 */
private fun clock(seconds: Long): String =
    String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)

@Composable
private fun currentTime(): ZonedDateTime {
    val now = remember { mutableStateOf(ZonedDateTime.now()) }
    // Keyed on Unit, this loop runs once for as long as the caller stays composed and is cancelled
    // when it leaves. Ticks are not aligned to second boundaries, so the value can lag real time
    // by up to a second.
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
    val items = remember { mutableStateOf(Countdowns.all(context)) }
    // The editor is reopened from initialId only when that id exists in the loaded list. Otherwise
    // it starts closed.
    val editId = rememberSaveable { mutableStateOf(items.value.firstOrNull { it.id == initialId }?.id) }
    val deleteId = rememberSaveable { mutableStateOf<String?>(null) }

    val now = currentTime()
    // Finished events (target passed and not today) go last, the rest by target time.
    val sorted = remember(items.value, now.toLocalDate(), now.hour, now.minute) {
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
        item { countdownEditingTitle(editId.value) }
        if (sorted.isEmpty()) {
            item { Text("Отсчёты ещё не добавлены.", color = muted, fontSize = 14.sp) }
        }
        // Ids are used as lazy-list keys and must be unique, or LazyColumn throws.
        items(sorted.size, key = { sorted[it].id }) { index ->
            CountdownRow(sorted[index], now, editId, context, deleteId)
        }
    }

    editId.value?.let { selected ->
        val original = remember(selected) { items.value.firstOrNull { it.id == selected } ?: Countdown() }
        // Keying on the id discards the editor's saved state when another item is selected, so one
        // item's draft never leaks into another.
        key(selected) {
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

    // The dialog shows only while deleteId matches a loaded item. Once the item is gone from the
    // list, the dialog disappears.
    items.value.firstOrNull { it.id == deleteId.value }?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteId.value = null },
            confirmButton = {
                TextButton(onClick = { deleteCountdown(context, item, items, deleteId) }) {
                    Text("Удалить", color = Color(0xff8b5f8f))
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
@Composable
private fun OptionMenu(label: String, selected: String, choices: List<String>, pick: (Int) -> Unit) {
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
private fun Toggle(label: String, enabled: Boolean, change: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = white, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(enabled, change)
    }

@Composable
fun CountEditor(original: Countdown, close: () -> Unit, save: (Countdown) -> Unit) {
    // The draft is held as JSON text so rememberSaveable can keep it across recreation. It is
    // re-parsed on every text change.
    val draftText = rememberSaveable { mutableStateOf(original.json().toString()) }
    val draft = remember(draftText.value) { Countdown.parse(draftText.value) }
    val picker = rememberSaveable { mutableStateOf(false) }
    val themeIndex = rememberSaveable { mutableIntStateOf(0) }
    // This is seeded once from the first draft and kept as raw text, so input that is not yet a
    // valid number can still be typed.
    val windowText = rememberSaveable { mutableStateOf(draft.window.toString()) }
    val context = LocalContext.current
    val preview = draft.view(currentTime())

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
                picker = picker,
                themeIndex = themeIndex,
            )
        }
    }
}


@Composable
private fun ColorDot(value: Int, label: String, chosen: Boolean, onClick: () -> Unit) {
    // The outer 44dp box is the touch target. The visible dot inside it is only 30dp.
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
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(Color(value))
                .border(if (chosen) 3.dp else 1.dp, if (chosen) white else muted, CircleShape),
        )
    }
}
