package com.albevia.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope

/**
 * Plain fields such as selectedDay, level and permissions are fixed for this instance, while the
 * state holders are read inside invoke, so only changes to those holders redraw the current
 * screen.
 */
class NexusAppContent(private val tasks: List<Task>, private val schedule: MutableState<Boolean>, private val missions: List<Mission>, private val stats: List<DayStats>, private val selectedDay: LocalDate?, private val level: Int, private val permissions: Pair<Boolean, Boolean>, private val context: Context, private val nutrition: NutritionTotal, private val tab: MutableIntState, private val selectedDayString: MutableState<String?>, private val countdownId: String, private val repo: Repository, private val resume: Int, private val requestNotifications: () -> Unit, private val requestExact: () -> Unit, private val notificationSettings: () -> Unit, private val editing: MutableState<Task?>, private val now: MutableState<LocalDateTime>, private val selected: MutableState<Mission?>, private val scope: CoroutineScope, private val celebration: MutableState<String>, private val sounds: SoundFx, private val snackbar: SnackbarHostState, private val revision: State<Int>, private val settingsVersion: MutableIntState) {
    
    // The schedule editor takes precedence; otherwise the selected tab decides the screen.
    @Composable
operator fun invoke(insets: PaddingValues) {
        // Only the mission and food branches use selectedDay!!, which throws if it is null. Any
        // tab value not matched here, such as 3, opens settings. Settings receives settingsVersion
        // plus resume, so its callback's increment changes that value (2 + 1 = 3 becomes 4).
        // Picking a day in stats also returns to tab 0.
        Box(Modifier.fillMaxSize().padding(insets)) { when { schedule.value -> ScheduleScreen(tasks, { schedule.value = false }, { editing.value = it }) { editing.value = null }; tab.intValue == 0 -> MissionScreen(missions, stats, selectedDay!!, now.value, level, permissions, Reminders.enabled(context), nutrition, { tab.intValue = 0 }, { selectedDayString.value = it.toString() }, { schedule.value = true }, { tab.intValue = 1 }, { selected.value = it }, { completeMission(it, repo, selected, context, scope, now, celebration, sounds, snackbar) }, { skipMission(it, repo, context, scope, now, selected, celebration, sounds, snackbar) }); tab.intValue == 6 -> CountdownScreen(countdownId); tab.intValue == 5 -> SubscriptionScreen(now.value.toLocalDate(), permissions.first) { tab.intValue = 0 }; tab.intValue == 4 -> FoodScreen(repo, revision.value, selectedDay!!) { selectedDayString.value = it.toString() }; tab.intValue == 1 -> StatsScreen(stats,repo,revision.value, { selectedDayString.value = it.toString(); tab.intValue = 0 }); tab.intValue == 2 -> ProgressScreen(stats, now.value.toLocalDate()); else -> SettingsScreen(settingsVersion.intValue + resume, permissions, requestNotifications, requestExact, notificationSettings, { schedule.value = true }) { settingsVersion.intValue += 1 } } }
    }
}
