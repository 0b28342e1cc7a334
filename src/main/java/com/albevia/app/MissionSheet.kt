/*
 * Renders the scrollable detail sheet for one mission, built from three helper composables that
 * emit straight into a single Column. The details part shows category, XP, title, time and date,
 * attached dishes and the planned burn, and its taps only write into the shared MutableState
 * holders mealEntry, mealPicker and burnEditor for the caller to act on. The action part branches
 * on mission.status: pending missions get complete, skip and, for today, snooze buttons, while any
 * other status gets an undo button. Each of these buttons hands the repo, scope and UI state to a
 * separate action helper. The last part offers editing the mission's parent task when that task is
 * found in tasks.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import java.time.LocalDateTime

// ──────────────────── mission detail ─────────────────────────
@Composable
internal fun MissionSheet(
    mission: Mission,
    meals: List<FoodEntry>,
    tasks: List<Task>,
    mealEntry: MutableState<FoodEntry?>,
    mealPicker: MutableState<Boolean>,
    burnEditor: MutableState<Mission?>,
    repo: Repository,
    context: Context,
    scope: CoroutineScope,
    now: MutableState<LocalDateTime>,
    selected: MutableState<Mission?>,
    celebration: MutableState<String?>,
    sounds: SoundFx,
    snackbar: SnackbarHostState,
    tab: MutableIntState,
    editing: MutableState<Task?>,
) {
    // The helpers below emit their Rows and Texts directly into this Column, so the 16dp spacing
    // applies between every one of their elements, not just between the three groups.
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        MissionSheetDetails(mission, meals, mealEntry, mealPicker, burnEditor)
        MissionSheetPrimaryActions(mission, repo, context, scope, now, selected, celebration, sounds, snackbar, tab)
        MissionSheetTaskAction(tasks, mission, selected, sounds, editing)
    }
}

@Composable
private fun MissionSheetDetails(
    mission: Mission,
    meals: List<FoodEntry>,
    mealEntry: MutableState<FoodEntry?>,
    mealPicker: MutableState<Boolean>,
    burnEditor: MutableState<Mission?>,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Pill(mission.category, categoryColor(mission.category))
        Pill("+${mission.xp} XP")
    }
    Text(
        mission.title,
        fontSize = 30.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Text(
        "${Rules.time(mission.minute)}  ·  ${mission.day.format(fullDate)}",
        color = muted,
        fontSize = 14.sp,
    )
    MissionSheetBurnEntry(mission, meals, mealEntry, mealPicker, burnEditor)
}

@Composable
private fun MissionSheetBurnEntry(
    mission: Mission,
    meals: List<FoodEntry>,
    mealEntry: MutableState<FoodEntry?>,
    mealPicker: MutableState<Boolean>,
    burnEditor: MutableState<Mission?>,
) {
    // The dish section also appears for a mission that is not a meal once dishes are attached, so
    // existing entries stay reachable.
    if (Nutrition.isMeal(mission) || meals.isNotEmpty()) {
        // Tapping a row stores that entry in mealEntry; the caller decides what opening it means.
        for (f in meals) FoodEntryRow(f) { mealEntry.value = f }
        OutlineButton("+  Выбрать блюдо", Modifier.fillMaxWidth(), Cue.OPEN) { mealPicker.value = true }
        Text(
            "Можно добавить несколько блюд. В итог попадут после выполнения задачи.",
            color = muted,
            fontSize = 11.sp,
        )
    }
    TextButton({ burnEditor.value = mission }, Modifier.fillMaxWidth()) {
        // A null burnCalories counts as 0, so both null and non-positive values fall through to
        // the scheduling label; for example, 300 shows the plan text instead.
        Text(
            if ((mission.burnCalories ?: 0) > 0) "План: около ${Nutrition.kcal(mission.burnCalories ?: 0)}"
            else "Запланировать сжигание",
            color = muted,
        )
    }
}
@Composable
private fun MissionSheetPrimaryActions(
    mission: Mission,
    repo: Repository,
    context: Context,
    scope: CoroutineScope,
    now: MutableState<LocalDateTime>,
    selected: MutableState<Mission?>,
    celebration: MutableState<String?>,
    sounds: SoundFx,
    snackbar: SnackbarHostState,
    tab: MutableIntState,
) {
    // Only "pending" gets the action buttons; every other status is treated as already resolved.
    if (mission.status == "pending") {
        PrimaryButton("✓  Выполнено", Modifier.fillMaxWidth(), Cue.COMPLETE) {
            setMissionStatus(repo, context, scope, now, selected, celebration, sounds, snackbar, mission, "done")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlineButton("Пропустить", Modifier.weight(1f), Cue.SKIP) {
                // The skip handler is built on each click and immediately applied to this mission.
                SkipMissionAction(repo, context, scope, now, selected, celebration, sounds, snackbar)(mission)
            }
            // Snoozing only makes sense for today's missions
            if (mission.day == LocalDate.now()) {
                OutlineButton("Через 10 мин", Modifier.weight(1f), Cue.SNOOZE) {
                    MissionSnoozeAction(context, mission, scope, selected, snackbar, tab)()
                }
            }
        }
    } else {
        // Any status other than "done" is shown as skipped in coral.
        Text(
            if (mission.status == "done") "Выполнено · опыт получен" else "Пропущено · опыт не начислен",
            color = if (mission.status == "done") lime else coral,
        )
        OutlineButton("Снять отметку", Modifier.fillMaxWidth(), Cue.UNDO) {
            // Builds the handler on each click and runs it right away to reset the mission to
            // pending.
            MissionPendingAction(mission, repo, context, scope, now, selected, celebration, sounds, snackbar)()
        }
    }
}

@Composable
private fun MissionSheetTaskAction(
    tasks: List<Task>,
    mission: Mission,
    selected: MutableState<Mission?>,
    sounds: SoundFx,
    editing: MutableState<Task?>,
) {
    // The first task whose id equals mission.taskId wins; if none matches, no edit button is
    // shown.
    val task = tasks.find { it.id == mission.taskId }
    if (task != null) TextButton({
        sounds.play(Cue.OPEN)
        // Clears the selected mission before setting the task to edit, so both states are never
        // set at once.
        selected.value = null; editing.value = task
    }, Modifier.fillMaxWidth()) {
        Text("Редактировать задачу", color = muted)
    }
}
