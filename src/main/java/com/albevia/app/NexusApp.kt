/*
 * Builds the app's root screen: a tab scaffold whose body switches between the daily mission list
 * and other screens, plus a stack of sheets and dialogs for one selected mission. NexusApp owns
 * all navigation and dialog state and reads tasks, missions, stats and nutrition from Repository,
 * re-reading them whenever the repository's change counter ticks. Completing or skipping a mission
 * goes through setMissionStatus, which writes the status, clears that mission's
 * notification, reschedules reminders, shows a celebration and offers an undo snackbar.
 * MissionScreen draws one day's missions, with a WeekStrip for choosing the day and a MissionRow
 * per mission. A once-a-second clock loop keeps the current time and the selected day moving
 * across midnight.
 */
package com.albevia.app

import android.app.NotificationManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Day number, month name, then full weekday name, all in Russian.
 */
val fullDate: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM, EEEE", Russian)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NexusApp(
    sounds: SoundFx,
    resume: Int,
    openSubscriptions: Boolean,
    countdownId: String?,
    requestedDay: Pair<Int, LocalDate?>,
    requestNotifications: () -> Unit,
    requestExact: () -> Unit,
    notificationSettings: () -> Unit
) {
    val context = LocalContext.current
    // One repository instance for the life of this composition; its changes flow is the revision
    // counter that keys the cached reads below.
    val repository = remember { Repository.get(context) }
    val revision by repository.changes.collectAsState()
    // Current time, refreshed every second by the clock loop and on each resume; the screens take
    // time and minute-of-day from it.
    val nowState = remember { mutableStateOf(LocalDateTime.now()) }; var now by nowState
    // Tab indices as ScheduleTabs sends them: 0 day, 1 stats, 2 progress, 3 settings, 4 food, 5
    // subscriptions, 6 countdown; a countdown id wins over the subscriptions flag when both are given.
    val tabState = rememberSaveable { mutableIntStateOf(if (countdownId != null) 6 else if (openSubscriptions) 5 else 0) }; var tab by tabState
    // When true, the schedule screen covers whichever tab is active.
    val scheduleState = rememberSaveable { mutableStateOf(false) }; var schedule by scheduleState
    // Selected day is saved as ISO-8601 text and parsed back on every recomposition, so it
    // survives recreation through rememberSaveable.
    val selectedDayState = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }; var selectedDayString by selectedDayState
    val selectedDay = LocalDate.parse(selectedDayString)
    // The endless clock loop starts once; this wrapper lets it read the current selection and not
    // the value captured at launch.
    val latestSelectedDay by rememberUpdatedState(selectedDay)
    // Mission whose bottom sheet is open; the meal dialogs also read its day and taskId, so it
    // stays set while they are shown.
    val selectedState = remember { mutableStateOf<Mission?>(null) }; var selected by selectedState
    val editingState = remember { mutableStateOf<Task?>(null) }; var editing by editingState
    val mealPickerState = remember { mutableStateOf(false) }; var mealPicker by mealPickerState
    val mealEntryState = remember { mutableStateOf<FoodEntry?>(null) }; var mealEntry by mealEntryState
    val mealDishState = remember { mutableStateOf<Dish?>(null) }; var mealDish by mealDishState
    val burnEditorState = remember { mutableStateOf<Mission?>(null) }; var burnEditor by burnEditorState
    // Bumped by the settings screen so the permission pair is read again.
    val settingsVersionState = remember { mutableIntStateOf(0) }; var settingsVersion by settingsVersionState
    // Text of the top overlay notice; null hides it.
    val celebrationState = remember { mutableStateOf<String?>(null) }; var celebration by celebrationState
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Recomputed on data changes, on resume and when the calendar date rolls over, so day-based
    // stats never refer to yesterday.
    val stats = remember(revision, resume, now.toLocalDate()) { repository.stats() }
    val tasks = remember(revision) { repository.tasks() }
    // Missions and nutrition depend on the selected day as well as the revision, so switching days
    // reloads them.
    val missions = remember(revision, selectedDay) { repository.missions(selectedDay) }
    val nutrition = remember(revision, selectedDay) { repository.nutritionTotal(selectedDay) }
    val level = Rules.level(stats.sumOf { it.xp })
    // Pair of (notifications allowed, exact alarms allowed), re-read on resume because the user
    // may change either in system settings while away.
    val permissions = remember(settingsVersion, resume) {
        Reminders.allowed(context) to Reminders.exact(context)
    }

    // Each resume catches the clock up at once and lets the repository ensure day rows exist
    // before the next tick.
    LaunchedEffect(resume) {
        now = LocalDateTime.now()
        repository.ensureDays()
        // A grant given in system settings or the permission dialog takes effect at once.
        Reminders.reschedule(context)
    }
    // Keyed on the whole pair, so a new pair that carries the same date but a different Int still
    // re-runs this; a null date does nothing.
    LaunchedEffect(requestedDay) {
        requestedDay.second?.let {
            // Opening a requested day always lands on the missions tab with the schedule closed.
            selectedDayString = it.toString()
            tab = 0
            schedule = false
        } ?: run {
            // A new intent from a countdown widget or a payment notification opens its tab.
            if (countdownId != null) tab = 6 else if (openSubscriptions) tab = 5
        }
    }
    // Endless one-second tick tied to the composition; it is cancelled when NexusApp leaves
    // composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            val moment = LocalDateTime.now()
            // Compares against the previous tick's date, so the midnight work runs once: at
            // 23:59:59 then 00:00:00 the dates differ, and on the next tick now already holds the
            // new date.
            if (moment.toLocalDate() != now.toLocalDate()) {
                // Follow the day change only when the user was looking at today
                if (latestSelectedDay == now.toLocalDate()) selectedDayString = moment.toLocalDate().toString()
                // New day: make sure its rows exist and move reminder alarms to the new schedule.
                repository.ensureDays()
                Reminders.reschedule(context)
            }
            // Assigned after the midnight check, because that check needs the old value.
            now = moment
        }
    }

    // Every screen and dialog below can reach the sound player through LocalSounds.
    CompositionLocalProvider(LocalSounds provides sounds) {
        // Only one back handler is active at a time: first back leaves the schedule, a later back
        // returns to the missions tab, and on tab 0 back falls through to the system.
        BackHandler(schedule, CloseScheduleAction(sounds, scheduleState))
        BackHandler(!schedule && tab != 0, ResetTabAction(sounds, tabState))
        Box(Modifier.fillMaxSize()) {
            // Zero content insets mean the scaffold adds no system-bar padding to the body; only
            // the top bar and snackbar padding apply.
            Scaffold(
                topBar = { ScheduleTabsContent(tabState, scheduleState)() },
                snackbarHost = { SnackbarContent(snackbar)() },
                containerColor = Ink,
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { padding ->
                val today = now.toLocalDate()
                // The schedule overlay replaces the tab body whatever tab is set.
                Box(Modifier.padding(padding).fillMaxSize()) {
                    if (schedule) {
                        ScheduleScreen(tasks, HideScheduleAction(scheduleState), SetEditingTask(editingState), NewTaskEditor(editingState))
                    } else when (tab) {
                        // The reminders flag is read from the settings on each recomposition,
                        // defaulting to on.
                        0 -> MissionScreen(
                            missions = missions,
                            stats = stats,
                            day = selectedDay,
                            now = now,
                            level = level,
                            permissions = permissions,
                            remindersOn = Reminders.enabled(context),
                            nutrition = nutrition,
                            onNutrition = SelectFoodTab(tabState),
                            onSelectDay = DaySelected(selectedDayState),
                            onSchedule = ShowSchedule(scheduleState),
                            onPermission = {
                                when {
                                    // Fixes the first missing piece: runtime notification
                                    // permission, then the exact-alarm grant, and if both are
                                    // present (reminders off in the app) opens the settings tab
                                    // with the reminders switch.
                                    !permissions.first -> requestNotifications()
                                    !permissions.second -> requestExact()
                                    else -> SelectSettingsTab(tabState)()
                                }
                            },
                            onSelect = MissionSelected(selectedState),
                            onDone = CompleteMission(repository, selectedState, context, scope, nowState, celebrationState, sounds, snackbar),
                            onSkip = SkipMissionAction(repository, context, scope, nowState, selectedState, celebrationState, sounds, snackbar)
                        )

                        // Stats and progress follow the real today, not the selected day.
                        1 -> StatsScreen(stats, repository, revision, DayPickedAction(selectedDayState, tabState))
                        2 -> ProgressScreen(stats, today)
                        // Food follows the selected day and gets the revision so it can refresh
                        // after writes.
                        4 -> FoodScreen(
                            repository = repository,
                            day = selectedDay,
                            revision = revision,
                            onSelectDay = { selectedDayString = it.toString() })

                        // Settings edits go back through onChanged, which bumps settingsVersion,
                        // re-reads the permission pair and reschedules the reminders.
                        3 -> SettingsScreen(settingsVersion + resume, permissions, requestNotifications, requestExact, notificationSettings, ShowSchedule(scheduleState), BumpSettingsAndReschedule(context, settingsVersionState))

                        // Any tab index above 5 falls through to the countdown screen.
                        5 -> SubscriptionScreen(today, permissions.first, ShowSettingsTabAction(tabState))
                        // Keyed on the request, so each new intent with a countdownId opens its editor.
                        else -> key(requestedDay.first) { CountdownScreen(countdownId) }
                    }
                }
            }
            // Celebration notice floats over the scaffold near the top.
            AnimatedVisibility(
                celebration != null,
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 80.dp, start = 22.dp, end = 22.dp),
                enter = fadeIn() + scaleIn(initialScale = 0.8f),
                exit = fadeOut() + scaleOut(targetScale = 0.9f)
            ) {
                // During the exit animation celebration is already null, so orEmpty keeps the
                // fading card drawable.
                Notice(celebration.orEmpty())
            }
        }
        // The sheet hides while any meal or burn dialog is open but selected stays set, so the
        // sheet comes back when that dialog closes.
        val shown = selected?.takeIf {
            !mealPicker && mealEntry == null && mealDish == null && burnEditor == null
        }
        if (shown != null) {
            // Takes the current copy from the loaded list so a changed status or time shows at
            // once; falls back to the stored snapshot if the mission is no longer listed.
            val fresh = missions.find { it.day == shown.day && it.taskId == shown.taskId } ?: shown
            // Food entries attached to this mission, re-read on every repository change.
            val attached = remember(revision, fresh.day, fresh.taskId) {
                repository.foodEntries(fresh.day).filter { it.taskId == fresh.taskId }
            }
            ModalBottomSheet(
                onDismissRequest = {
                    sounds.play(Cue.NAVIGATE)
                    selected = null
                },
                containerColor = Panel,
                dragHandle = {
                    Box(
                        Modifier
                            .padding(top = 12.dp)
                            .size(36.dp, 4.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Muted)
                    )
                }
            ) {
                MissionSheet(fresh, attached, tasks, mealEntryState, mealPickerState, burnEditorState, repository, context, scope, nowState, selectedState, celebrationState, sounds, snackbar, tabState, editingState)
            }
        }
        // Saving a task reschedules reminders, since its time or settings may have changed, then
        // closes the editor and confirms with a snackbar.
        editing?.let { task ->
            TaskEditor(task, clearEditingTask(editingState), SaveTaskCallback(repository, context, scope, editingState, snackbar))
        }
        // Dish list is cached per revision, so a newly saved dish shows on return from the dish
        // editor.
        if (mealPicker) {
            val dishes = remember(revision) { repository.dishes() }
            DishPicker(
                dishes,
                { mealPicker = false },
                {
                    // New dish: closes the picker and opens the dish editor on a default Dish.
                    mealPicker = false
                    mealDish = Dish()
                },
                // A picked dish pre-fills an entry for the selected mission with the dish's id,
                // title, photo and kcal; a manual entry is blank, tied only to the mission.
                DishPickedAction(mealPickerState, selectedState, mealEntryState),
                ManualMealAction(mealPickerState, selectedState, mealEntryState))
        }
        // Cancelling the dish editor returns to the picker.
        mealDish?.let {
            DishEditor(
                it,
                {
                    mealDish = null
                    mealPicker = true
                },
                // After saving, the dish flows straight into an entry editor for the selected
                // mission.
                SaveMealDishAction(repository, mealDishState, selectedState, mealEntryState))
        }
        // Closing or saving clears mealEntry, which brings the mission sheet back.
        mealEntry?.let { entry ->
            FoodEntryEditor(
                entry,
                { mealEntry = null },
                {
                    repository.saveFoodEntry(it)
                    mealEntry = null
                },
                if (entry.id == 0L) null else ({
                    repository.deleteFoodEntry(entry.id)
                    mealEntry = null
                })
            )
        }
        // Stores the burned kcal the dialog returns for this mission's day and task, then closes.
        burnEditor?.let { mission ->
            MissionBurnDialog(mission, { burnEditor = null }, { kcal ->
                repository.setMissionBurn(mission.day, mission.taskId, kcal)
                burnEditor = null
            })
        }
    }
}

// Writes a new status for one mission and drives every side effect: notification cleanup,
// reminder rescheduling, celebration text, level or achievement sound, and an undo snackbar.
// nextStatus is "done" or "skipped" from the UI; undo can pass back any earlier status.
fun setMissionStatus(repository: Repository, context: Context, scope: CoroutineScope, now: MutableState<LocalDateTime>, selected: MutableState<Mission?>, celebration: MutableState<String?>, sounds: SoundFx, snackbar: SnackbarHostState, mission: Mission, nextStatus: String) {
    // Level and earned-achievement count are taken before the write so the effects can tell
    // whether this change crossed a threshold.
    val statsBefore = repository.stats()
    val levelBefore = Rules.level(statsBefore.sumOf { it.xp })
    val unlockedBefore =
        Rules.achievements(statsBefore, now.value.toLocalDate()).count { it.earned }
    // Prior status is read before the write so undo can restore it; a mission missing from the
    // repository counts as "pending".
    val previous = repository.missions(mission.day).find { it.taskId == mission.taskId }?.status ?: "pending"
    // A failed write aborts with no sound, notice or state change, and the sheet stays open.
    if (!repository.setStatus(mission.day, mission.taskId, nextStatus)) return
    val manager = context.getSystemService(NotificationManager::class.java)!!
    // Clears this task's posted notification under its offset id so it does not linger after
    // marking.
    manager.cancel(mission.taskId.toInt() + 2_000_000)
    Reminders.cancelSnooze(context, mission.taskId)
    Reminders.reschedule(context)
    // Closes the mission sheet.
    selected.value = null
    if (nextStatus == "done") {
        // A level-up replaces the XP notice. Example: if 40 XP lifts the total into the next
        // level, the notice shows the new level number, otherwise "+40 XP".
        celebration.value = if (Rules.level(repository.totalXp()) > levelBefore) {
            "НОВЫЙ УРОВЕНЬ  ${Rules.level(repository.totalXp())}"
        } else {
            "+${mission.xp} XP   ·   МИССИЯ ВЫПОЛНЕНА"
        }
        // Hides the notice after 1.9 s; AnimatedVisibility below runs the exit animation.
        scope.launch {
            delay(1900)
            celebration.value = null
        }
    }
    // Sound and snackbar run in a coroutine because showSnackbar suspends until the snackbar
    // is dismissed or its action is tapped.
    scope.launch {
        val after = repository.stats()
        // Only one sound plays: a level-up takes precedence over a new achievement, and each
        // waits 350 ms.
        if (Rules.level(after.sumOf { it.xp }) > levelBefore) {
            delay(350)
            sounds.play(Cue.LEVEL)
        } else if (Rules.achievements(after, now.value.toLocalDate()).count { it.earned } > unlockedBefore) {
            delay(350)
            sounds.play(Cue.ACHIEVEMENT)
        }
        val message = when (nextStatus) {
            "done" -> "Миссия выполнена · +${mission.xp} XP"
            "skipped" -> "Задача пропущена. Продолжай в своём ритме."
            else -> "Отметка снята"
        }
        // Arguments are message, action label, no dismiss button and short duration.
        val action = snackbar.showSnackbar(
            message,
            "Отменить",
            false,
            SnackbarDuration.Short
        )
        // Undo writes back the saved previous status and reschedules reminders; the
        // notification cancelled above is not posted again here.
        if (action == SnackbarResult.ActionPerformed) {
            sounds.play(Cue.UNDO)
            repository.setStatus(mission.day, mission.taskId, previous)
            Reminders.reschedule(context)
        }
    }
}

/**
 * Draws one day's mission list: header, week strip, XP card, reminder banner, current-mission
 * card, filter row, rows and nutrition card. All data comes in as parameters and every action goes
 * out through callbacks.
 */
@Composable
fun MissionScreen(
    missions: List<Mission>,
    stats: List<DayStats>,
    day: LocalDate,
    now: LocalDateTime,
    level: Int,
    permissions: Pair<Boolean, Boolean>,
    remindersOn: Boolean,
    nutrition: NutritionTotal,
    onNutrition: () -> Unit,
    onSelectDay: (LocalDate) -> Unit,
    onSchedule: () -> Unit,
    onPermission: () -> Unit,
    onSelect: (Mission) -> Unit,
    onDone: (Mission) -> Unit,
    onSkip: (Mission) -> Unit
) {
    // Filter index: 0 all, 1 morning, 2 evening.
    var filter by rememberSaveable { mutableIntStateOf(0) }
    val today = now.toLocalDate()
    // A day with no stats row shows as all zeros.
    val summary = stats.firstOrNull { it.day == day } ?: DayStats(day, 0, 0, 0, 0)
    // Next pending mission of today, or the last pending one if all are overdue
    val current = if (day == today) missions.firstOrNull {
        it.status == "pending" && it.minute >= now.hour * 60 + now.minute
    } ?: missions.lastOrNull { it.status == "pending" } else null
    val visible = missions.filter {
        // 1080 minutes is 18:00: morning keeps missions starting before it, evening keeps 18:00
        // onward.
        filter == 0 || filter == 1 && it.minute < 1080 || filter == 2 && it.minute >= 1080
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "УРОВЕНЬ $level",
                    color = Lime,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                Spacer(Modifier.weight(1f))
                Text(
                    "Расписание",
                    Modifier.soundClick(Cue.NAVIGATE, true, onSchedule),
                    color = Muted,
                    fontSize = 12.sp
                )
            }
        }
        item {
            Text(
                if (day == today) "Сегодня · " + day.format(fullDate) else day.format(fullDate),
                color = Muted,
                fontSize = 12.sp
            )
        }
        item {
            // The earliest stats day is the lower limit for selectable days; with no stats there
            // is no lower limit.
            WeekStrip(day, today, stats.minOfOrNull { it.day }, onSelectDay)
        }
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Panel)
                    .padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Опыт за день", color = Muted, fontSize = 10.sp)
                    Text("+${summary.xp} XP", color = Lime, fontSize = 22.sp, fontWeight = FontWeight.Black)
                }
                // Total XP counts only days up to today, so stats rows for future days add
                // nothing.
                Text(
                    "Всего ${stats.filter { it.day <= today }.sumOf { it.xp }} XP",
                    color = Muted,
                    fontSize = 11.sp
                )
            }
        }
        // The banner shows if either system grant is missing or reminders are off in the app.
        if (!permissions.first || !permissions.second || !remindersOn) item {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Panel)
                    .padding(18.dp)
            ) {
                Text("Уведомления выключены", fontWeight = FontWeight.Bold)
                Text(
                    "Включить напоминания",
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Lime)
                        .clickable(onClick = onPermission)
                        .padding(12.dp),
                    color = Ink,
                    fontWeight = FontWeight.Bold,
                    fontSize = 11.sp
                )
            }
        }
        if (current != null) item {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(PanelLight)
                    .padding(22.dp)
            ) {
                Text("Текущая миссия", color = Muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text(
                    current.title,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.padding(top = 18.dp)
                )
                // Minutes until the current mission; an overdue or just-started one (0 or less)
                // shows only its time.
                val left = current.minute - (now.hour * 60 + now.minute)
                Text(
                    Rules.time(current.minute) + if (left > 0) " · через $left мин" else "",
                    color = Muted,
                    modifier = Modifier.padding(top = 16.dp),
                    fontSize = 11.sp
                )
                Row(Modifier.padding(top = 24.dp)) {
                    TextButton(
                        { onSkip(current) }, Modifier
                            .weight(1f)
                            .height(50.dp)
                    ) { Text("Пропустить", color = Muted) }
                    Button(
                        { onDone(current) }, Modifier.weight(1f).height(50.dp), colors =
                        ButtonDefaults.buttonColors(containerColor = Lime, contentColor = Ink)
                    ) { Text("Выполнить", fontWeight = FontWeight.Bold) }
                }
            }
        }
        item {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                listOf(
                    "Все",
                    "Утро",
                    "Вечер"
                ).forEachIndexed { index, text ->
                    Text(
                        text,
                        Modifier.clickable { filter = index },
                        color = if (filter == index) Lime else Muted,
                        fontWeight = if (filter == index) FontWeight.Black else FontWeight.Bold
                    )
                }
                Spacer(Modifier.weight(1f))
                // Done-versus-total count covers the whole day, not just the filtered rows.
                Text(
                    "${missions.count { it.status == "done" }}/${missions.size}",
                    color = Muted,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        // Shown when the filter leaves nothing, including a day with no missions.
        if (visible.isEmpty()) item {
            Text("В этой части дня нет задач.", color = Muted, fontSize = 12.sp)
        }
        // LazyColumn throws on duplicate keys, so a task may appear only once per day in this
        // list.
        items(visible, key = { "${it.day}-${it.taskId}" }) { ref ->
            val minuteNow = now.hour * 60 + now.minute
            // The slot ends at the first mission in list order that starts later, or at 1440
            // (midnight) if none does.
            val end = missions.firstOrNull { it.minute > ref.minute }?.minute ?: 1440
            // Fraction of the slot elapsed, only on today. Example: start 600, next 660, now 630
            // gives 0.5. Since now is below end and at or after start, the divisor is never zero;
            // -1 means not running.
            val progress = if (day == today && minuteNow >= ref.minute && minuteNow < end) {
                (minuteNow - ref.minute).toFloat() / (end - ref.minute)
            } else -1f
            // Rows on days before today are marked past, so pending ones read as unmarked.
            MissionRow(ref, ref == current, day < today, progress) { onSelect(ref) }
        }
        // The nutrition card opens the food tab through onNutrition.
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Panel)
                    .clickable(onClick = onNutrition)
                    .padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Питание",
                        color = Muted,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        nutrition.intake.toString() + " ккал",
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Black
                    )
                    Text("Осталось  " + (nutrition.difference?.let { "${-it} ккал" } ?: "—"), color = Muted)
                }
            }
        }
        item {
            // Bottom space so the last card can scroll clear of overlays.
            Spacer(Modifier.height(80.dp))
        }
    }
}

/**
 * Seven-day selector for the week that contains the selected day. A day can be tapped only if it
 * is not after today and not before firstDay; the others are dimmed and ignore taps.
 */
@Composable
fun WeekStrip(
    selected: LocalDate,
    today: LocalDate,
    firstDay: LocalDate?,
    onSelect: (LocalDate) -> Unit
) {
    // The strip always starts at the beginning of the selected day's week, so choosing a day in
    // another week moves the whole strip.
    val start = Rules.periodStart(selected, Period.WEEK)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        repeat(7) { index ->
            val day = start.plusDays(index.toLong())
            val active = day == selected
            // Future days are never selectable; firstDay null lifts only the lower limit.
            val enabled = day <= today && (firstDay == null || day >= firstDay)
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (active) Lime else Panel)
                    .soundClick(Cue.NAVIGATE, enabled) { onSelect(day) }
                    .padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    day.format(DateTimeFormatter.ofPattern("EE", Russian)).uppercase(Russian),
                    color = if (active) Ink.copy(alpha = 0.65f) else Muted.copy(alpha = if (enabled) 1f else 0.35f),
                    fontSize = 9.sp
                )
                Text(
                    day.dayOfMonth.toString(),
                    Modifier.padding(top = 6.dp),
                    color = if (active) Ink else White.copy(alpha = if (enabled) 1f else 0.25f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Dot under today's date: dark on the selected cell, lime otherwise, transparent
                // on other days.
                Box(
                    Modifier
                        .padding(top = 5.dp)
                        .size(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            if (day == today) (if (active) Ink else Lime) else Color.Transparent
                        )
                )
            }
        }
    }
}

/**
 * One mission row: time, status or category icon, title, status line and XP. The progress argument
 * is -1 when the mission is not running and a 0..1 fraction when it is.
 */
@Composable
fun MissionRow(
    m: Mission,
    active: Boolean = false,
    past: Boolean = false,
    progress: Float = -1f,
    onClick: () -> Unit
) {
    // Done and skipped override the category color for both the icon and its tinted backdrop.
    val color = when (m.status) {
        "done" -> Lime
        "skipped" -> Coral
        else -> categoryColor(m.category)
    }
    // The running row gets the lighter panel, and the fraction goes to scheduleFill.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (progress >= 0f) PanelLight else Panel)
            .scheduleFill(progress)
            .soundClick(Cue.OPEN, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            Rules.time(m.minute),
            Modifier.width(51.dp),
            color = if (m.status == "pending") White else Muted,
            fontSize = 13.sp,
            fontFamily = FontFamily.Monospace
        )
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(color.copy(.1f)), Alignment.Center
        ) {
            Icon(
                when (m.status) {
                    "done" -> FaIcons.check
                    "skipped" -> FaIcons.close
                    else -> categoryIcon(m.category)
                }, null, Modifier.size(18.dp), color
            )
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                m.title,
                color = if (m.status == "skipped") Muted else White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // A pending mission on a past day reads as unmarked instead of showing its category.
            Text(
                when (m.status) {
                    "done" -> "Выполнено"
                    "skipped" -> "Пропущено"
                    else -> if (past) "Без отметки" else m.category
                },
                color = if (m.status == "done") Lime.copy(.7f) else Muted,
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // Skipped missions show a dash in place of their XP.
        Text(
            if (m.status == "skipped") "—" else "+${m.xp}",
            color = if (m.status == "done") Lime else Muted, fontSize = 12.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

/** Celebration card over the scaffold; it also draws with an empty text while it fades out. */
@Composable
fun Notice(text: String) = Text(text, Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(PanelLight).padding(18.dp), color = Lime, fontSize = 13.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center)

suspend fun snoozeSnackbar(snackbar: SnackbarHostState) = snackbar.showSnackbar("Напомним через 10 минут")

suspend fun skipSnackbar(snackbar: SnackbarHostState) = snackbar.showSnackbar("Напоминания выключены — включи их в настройках")

/*
 * The schedule editor: ScheduleScreen lists every task with its time, category, XP and whether it
 * is on; TaskEditor edits one task. TaskEditor keeps Repository.saveTask's rules (title 1..60,
 * a time of day, XP 5..100, valid calories), so a save it allows never throws.
 */
@Composable
fun ScheduleScreen(tasks: List<Task>, onBack: () -> Unit, onEdit: (Task) -> Unit, onNew: () -> Unit) = LazyColumn(
    Modifier.fillMaxSize(),
    contentPadding = PaddingValues(start = 22.dp, top = 14.dp, end = 22.dp, bottom = 28.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp)
) {
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTap(FaIcons.arrowBack, "Назад", Cue.CLOSE, onClick = onBack)
            Box(Modifier.weight(1f).padding(start = 6.dp)) { Heading("Расписание", "Активно ${tasks.count { it.enabled }} из ${tasks.size}") }
            IconTap(FaIcons.add, "Новая задача", Cue.OPEN, Lime, onNew)
        }
    }
    // A task that is off stays listed, dimmed, so it can be turned on again.
    items(tasks, key = { it.id }) { t ->
        Row(Modifier.fillMaxWidth().alpha(if (t.enabled) 1f else .45f).clip(RoundedCornerShape(18.dp)).background(Panel).soundClick(Cue.OPEN) { onEdit(t) }.padding(horizontal = 14.dp, vertical = 15.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(Rules.time(t.minute), Modifier.width(51.dp), color = White, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
            Icon(categoryIcon(t.category), null, Modifier.size(18.dp), categoryColor(t.category))
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(t.title, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(if (t.enabled) t.category else "${t.category} · выключена", Modifier.padding(top = 4.dp), color = Muted, fontSize = 10.sp)
            }
            Text("+${t.xp}", color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

@Composable
fun TaskEditor(task: Task, onClose: () -> Unit, onSave: (Task) -> Unit) {
    var title by remember(task) { mutableStateOf(task.title) }
    var time by remember(task) { mutableStateOf(Rules.time(task.minute)) }
    var category by remember(task) { mutableStateOf(task.category) }
    var xp by remember(task) { mutableFloatStateOf(task.xp.toFloat()) }
    var enabled by remember(task) { mutableStateOf(task.enabled) }
    var burn by remember(task) { mutableStateOf(task.burnCalories?.toString().orEmpty()) }
    // "HH:MM" of one day gives the minute; anything else keeps saving off.
    val minute = Regex("(\\d{1,2}):(\\d{2})").matchEntire(time.trim())?.destructured?.let { (h, m) -> if (h.toInt() < 24 && m.toInt() < 60) h.toInt() * 60 + m.toInt() else null }
    val valid = title.isNotBlank() && minute != null && Nutrition.validInput(burn)
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = Panel,
        title = { Text(if (task.id == 0L) "Новая задача" else "Задача") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(title, { title = it.take(60) }, label = { Text("Название") }, singleLine = true)
                OutlinedTextField(time, { time = it.take(5) }, label = { Text("Время, ЧЧ:ММ") }, singleLine = true, isError = minute == null)
                Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp)) {
                    (listOf("Тело", "Уход", "Режим", "Фокус", "Питание", "Личное") + task.category).distinct().forEach { c -> FilterChip(c == category, { category = c }, label = { Text(c) }) }
                }
                Text("Опыт: ${xp.roundToInt()} XP", color = Muted, fontSize = 12.sp)
                Slider(xp, { xp = it }, valueRange = 5f..100f)
                OutlinedTextField(burn, { burn = it.filter(Char::isDigit).take(6) }, label = { Text("Сжечь, ккал") }, singleLine = true, isError = !Nutrition.validInput(burn))
                SettingToggle("Активна", "Напоминать и добавлять в день", enabled, onChange = { enabled = it })
            }
        },
        confirmButton = { PrimaryButton("Сохранить", cue = Cue.SAVE, enabled = valid) { onSave(task.copy(title = title.trim(), minute = minute!!, category = category, xp = xp.roundToInt(), enabled = enabled, burnCalories = Nutrition.parseCalories(burn))) } },
        dismissButton = { OutlineButton("Отмена", cue = Cue.CLOSE, onClick = onClose) }
    )
}
