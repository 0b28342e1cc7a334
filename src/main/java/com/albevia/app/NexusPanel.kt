/*
 * Builds a Compose screen inside a classic View, and a read-only view of one friend's day
 * schedule. NexusPanel.create starts NexusSync, hosts the content in a ComposeView, and once a
 * second copies the friend list from TogetherService's state into Compose state. It also hands
 * NexusPanelContent a resume counter that the host bumps through resume(). FriendSchedule fetches
 * a friend's snapshot on the IO dispatcher every 15 seconds and tracks the friend's local clock.
 * It then shows either a nutrition history list or that date's enabled tasks. The date and tab are
 * passed on as state holders, not values, so callees share them.
 */
package com.albevia.app

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garlaren.together.TogetherService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale

/**
 * Page 4 of MainActivity, "График дня". The host calls resume() in onResume and, after setIntent,
 * in onNewIntent; the panel reads the extras "day", "subscriptions" and "countdownId" of the
 * activity's current intent.
 */
object NexusPanel {
    /**
     * Lives in the object, not in the composition, so the count survives each ComposeView and is
     * shared by every panel create() has built.
     */
    private val resumes = mutableIntStateOf(0)

    @JvmStatic fun create(activity: ComponentActivity): View {
        NexusSync.start(activity)
        return ComposeView(activity).apply {
            setContent {
                val sounds = remember { SoundFx(activity) }
                // The DisposableEffect key is the remembered SoundFx, so release() runs once, when
                // this composition is disposed.
                DisposableEffect(sounds) { onDispose { sounds.release() } }
                // The friends come from the service's state, which is replaced, never changed.
                val friends = remember { mutableStateOf(friendsOf(TogetherService.instance?.state)) }
                // The service state is polled, not observed. mutableStateOf compares by equality
                // by default, so an unchanged list of id/name pairs does not cause a
                // recomposition.
                LaunchedEffect(Unit) { while (true) { delay(1_000); friends.value = friendsOf(TogetherService.instance?.state) } }
                NexusTheme {
                    // The Boolean holder and the two String holders are remembered here, so they
                    // survive recomposition but start fresh whenever a new ComposeView is created.
                    NexusPanelContent(sounds, remember { mutableStateOf(false) }, remember { mutableStateOf("") }, remember { mutableStateOf("") }, friends, NexusSync.status.collectAsState(), resumes, activity).invoke()
                }
            }
        }
    }

    /**
     * Increments the shared counter. Anything in the composition that reads resumes recomposes,
     * and that is the only signal resume() sends.
     */
    @JvmStatic fun resume() { resumes.intValue++ }

    private fun friendsOf(state: JSONObject?): List<Pair<String, String>> {
        val list = state?.optJSONArray("friends") ?: return emptyList()
        // A friend with no id or name gets an empty string from optString. An array element that
        // is not an object makes getJSONObject throw.
        return (0 until list.length()).map { list.getJSONObject(it).let { f -> f.optString("id") to f.optString("name") } }
    }
}

@Composable
internal fun ColumnScope.FriendSchedule(
    c: Context,
    id: String,
    name: String
) {
    // Every piece of state below is keyed on id, so switching to another friend resets the tab,
    // the snapshot, the error and the date.
    val historyState = remember(id) { mutableStateOf(false) }; var historyVisible by historyState
    var snapshot by remember(id) { mutableStateOf<JSONObject?>(null) }
    var error by remember(id) { mutableStateOf("") }
    val dayState = remember(id) { mutableStateOf(LocalDate.now()) }; var selectedDate by dayState

    // Re-fetch the friend's snapshot every 15 seconds
    LaunchedEffect(id) {
        while (true) {
            try {
                // The first fetch runs at once. Each success clears any earlier error message.
                snapshot = withContext(Dispatchers.IO) { fetchFriendSchedule(c, id) }
                error = ""
            } catch (_: Exception) {
                error = "Нет связи или доступ к этому графику закрыт"
                // The stale snapshot is dropped, so a failure never leaves old data on screen.
                snapshot = null
            }
            // Waits the same interval after success and after failure, so a broken connection is
            // retried every 15 seconds.
            delay(15_000)
        }
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = androidx.compose.ui.Alignment.Top
    ) {

        // Date stepping has no bounds. Each tap moves one day, and the stored days are matched
        // again on recomposition.
        TextButton({ selectedDate = selectedDate.minusDays(1) }) { Text("‹") }
        Text(
            selectedDate.format(fullDate),
            color = Color(0xFFE8F0E1),
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp)
        )
        TextButton({ selectedDate = selectedDate.plusDays(1) }) { Text("›") }
    }

    // Ticks every second so friendNow, and with it the "today" test for task fallback, stays
    // current.
    var now by remember(id) { mutableStateOf(Instant.now()) }
    LaunchedEffect(id) {
        while (true) {
            now = Instant.now()
            delay(1_000)
        }
    }

    // The friend's local time, falling back to the device zone if the snapshot has none
    val friendZone=runCatching{ZoneId.of(snapshot?.optString("timezone").orEmpty())}.getOrElse{ZoneId.systemDefault()}
    // Before the first snapshot, or with an empty or invalid "timezone", ZoneId.of throws and the
    // device zone is used.
    val friendNow=now.atZone(friendZone).toLocalDateTime()
    // Keyed on id and zone, not on the clock. Arrow navigation is therefore not overwritten each
    // second, but the date jumps to the friend's today once a snapshot brings a different zone.
    LaunchedEffect(id,friendZone){selectedDate=friendNow.toLocalDate()}
    val data = snapshot
    // These early returns only stop the UI below. The polling and clock effects above keep
    // running, so the screen recovers on the next tick.
    if (error.isNotEmpty()) {
        Text(error, Modifier.padding(24.dp), color = Color(0xFFD9AD9B))
        return
    }
    if (data == null) {
        Text("Подключаемся к графику…", Modifier.padding(24.dp), color = Color(0xFF9DB19F))
        return
    }
    if (data.optBoolean("empty")) {
        Text(
            "$name ещё не открыл «График дня» в Garlaren",
            Modifier.padding(24.dp),
            color = Color(0xFF9DB19F)
        )
        return
    }
    val storedDays = data.optJSONArray("days") ?: JSONArray()
    // LocalDate.toString gives the ISO yyyy-MM-dd form, so a stored "date" must match that text
    // exactly.
    val storedDay = (0 until storedDays.length())
        .map { storedDays.getJSONObject(it) }
        .firstOrNull { it.optString("date") == selectedDate.toString() }
    val history = data.optJSONArray("nutritionHistory") ?: JSONArray()
    // Entries with a missing or unparsable date, intake or burned are skipped through runCatching.
    // A null goal stays null, and a missing unknown or recorded becomes 0.
    val nutrition = (0 until history.length()).mapNotNull { index ->
        runCatching {
            val item = history.getJSONObject(index)
            NutritionDay(
                LocalDate.parse(item.getString("date")),
                NutritionTotal(
                    item.getInt("intake"), item.getInt("burned"),
                    if (item.isNull("goal")) null else item.getInt("goal"),
                    item.optInt("unknown"), item.optInt("recorded")
                )
            )
        }.getOrNull()
    }.sortedByDescending { it.day }

    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = androidx.compose.ui.Alignment.Top
    ) {
        // Both chips write the same flag, so exactly one of them is selected.
        FilterChip(
            !historyVisible,
            { historyVisible = false },
            label = { Text("График") })
        FilterChip(historyVisible, { historyVisible = true }, label = { Text("Питание") })
    }

    if (historyVisible) {
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {


            item { Heading("История питания", "Нажми на день, чтобы открыть его график") }
            if (nutrition.isEmpty()) item { Text("$name пока не записывал питание", color = Color(0xFF9DB19F)) }
            // Rows are keyed by their date text.
            items(nutrition, key = { it.day.toString() }) { entry -> NutritionHistoryRow(entry) { openFriendScheduleDay(entry, dayState, historyState) } }
        }
        return
    }
    // Past days without stored missions show nothing; today and later fall back to the current task list
    val storedTasks = storedDay?.optJSONArray("missions")
        ?: if (selectedDate.isBefore(friendNow.toLocalDate())) JSONArray()
        else data.optJSONArray("tasks") ?: JSONArray()
    // A task without "enabled" counts as enabled, and a missing minute sorts as 0. For example,
    // minutes 540 and 90 show 90 first.
    val tasks = (0 until storedTasks.length()).map { storedTasks.getJSONObject(it) }
        .filter { it.optBoolean("enabled", true) }
        .sortedBy { it.optInt("minute") }

    // Formatted in the device locale and zone, not the friend's. A missing updatedAt reads as 0
    // and shows the epoch instant.
    val format = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
    val updatedAt = data.optLong("updatedAt")
    Text(
        "Только просмотр · обновлено ${format.format(Date(updatedAt))}",
        Modifier.padding(horizontal = 24.dp, vertical = 8.dp), color = Color(0xFF8CA58E),
        fontSize = 11.sp
    )

    // The list below is still composed, so the selected date's nutrition card can appear under
    // this message.
    if (tasks.isEmpty()) {
        Text(
            "На этот день задач нет",
            Modifier.padding(24.dp),
            color = Color(0xFF9DB19F)
        )
    }

    LazyColumn(
        Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // The nutrition card for the selected date, if history has one, comes before the tasks.
        nutrition.firstOrNull { it.day == selectedDate }?.let { entry -> item { FriendScheduleNutritionItem(entry) } }
        // Items are addressed by position in the filtered, sorted list. The day is passed as its
        // holder, so the callee shares it.
        items(tasks.size) { index -> FriendScheduleItemContent(index, tasks, tasks, friendNow, dayState) }
    }
}
