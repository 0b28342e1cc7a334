/*
 * Callback for an edited Task that stores it, reschedules reminders, clears the shared editing
 * state and then shows a snackbar from a coroutine.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Saves the edited task, reschedules reminders, closes the editor and shows a confirmation.
internal class SaveTaskCallback(
    private val repo: Repository,
    private val context: Context,
    private val scope: CoroutineScope,
    private val editing: MutableState<Task?>,
    private val snackbar: SnackbarHostState,
) : (Task) -> Unit {
    override fun invoke(task: Task) {
        repo.saveTask(task)
        // This runs only after saveTask has returned.
        Reminders.reschedule(context)
        editing.value = null
        // showSnackbar suspends until the snackbar is dismissed, so it is launched in scope and
        // invoke returns without waiting.
        scope.launch { snackbar.showSnackbar("Расписание сохранено") }
    }
}
