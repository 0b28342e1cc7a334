package com.albevia.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope

internal class SkipMissionAction(
    private val repo: Repository,
    private val context: Context,
    private val scope: CoroutineScope,
    private val now: MutableState<LocalDateTime>,
    private val selected: MutableState<Mission?>,
    private val celebration: MutableState<String?>,
    private val sounds: SoundFx,
    private val snackbar: SnackbarHostState,
) : (Mission) -> Unit {
    /**
     * Skipping is routed through setMissionStatus with the status "skipped" rather than a
     * separate path, so every state handed over here can change on a skip.
     */
    override fun invoke(m: Mission) {
        setMissionStatus(
            repository = repo,
            context = context,
            scope = scope,
            now = now,
            selected = selected,
            celebration = celebration,
            sounds = sounds,
            snackbar = snackbar,
            mission = m,
            nextStatus = "skipped",
        )
    }
}
