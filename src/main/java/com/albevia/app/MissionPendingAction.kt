package com.albevia.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope

/**
 * Click callback that hands this mission, the shared screen state and the fixed tag "pending" to
 * setMissionStatus; it holds no state of its own.
 */
internal class MissionPendingAction(
    val mission: Mission,
    val repo: Repository,
    val context: Context,
    val scope: CoroutineScope,
    val now: MutableState<LocalDateTime>,
    val selected: MutableState<Mission?>,
    val celebration: MutableState<String?>,
    val sounds: SoundFx,
    val snackbar: SnackbarHostState
) : () -> Unit {
    override fun invoke() { perform() }

    private fun perform() {
        setMissionStatus(repo, context, scope, now, selected, celebration, sounds, snackbar, mission, "pending")
    }
}
