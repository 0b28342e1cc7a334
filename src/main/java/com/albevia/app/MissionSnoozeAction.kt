package com.albevia.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Snooze the reminder when reminders are enabled and allowed; otherwise close the mission,
// switch to tab 3 and show a snackbar instead.
internal class MissionSnoozeAction(
    val context: Context,
    val mission: Mission,
    val scope: CoroutineScope,
    val selected: MutableState<Mission?>,
    val snackbar: SnackbarHostState,
    val tab: MutableIntState
) : () -> Unit {
    override fun invoke() { perform() }

    private fun perform() {
        // Both branches clear the selection before the snackbar. The snackbar runs in a launched
        // coroutine so this callback returns at once. Snoozing needs both reminder checks to pass.
        if (Reminders.enabled(context) && Reminders.allowed(context)) { Reminders.snooze(context, mission); selected.value = null; scope.launch { snoozeSnackbar(snackbar) } } else { selected.value = null; tab.intValue = 3; scope.launch { skipSnackbar(snackbar) } }
    }
}
