/*
 * Completes a mission when called with it. A non-meal mission is marked done straight away. A meal
 * is marked done only when some food entry on the mission's day carries the same task id;
 * otherwise the meal becomes the selected mission instead.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope

internal class CompleteMission(
    private val repo: Repository,
    private val selected: MutableState<Mission?>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val now: MutableState<LocalDateTime>,
    private val celebration: MutableState<String?>,
    private val sounds: SoundFx,
    private val snackbar: SnackbarHostState,
) : (Mission) -> Unit {
    override fun invoke(m: Mission) {
        if (!Nutrition.isMeal(m)) {
            setMissionStatus(repo, ctx, scope, now, selected, celebration, sounds, snackbar, m, "done")
            return
        }
        // A meal is completed only once a food entry is linked to its task; otherwise open it
        val linked = repo.foodEntries(m.day).any { it.taskId == m.taskId }
        // One matching entry is enough, and a day with no entries leaves the meal open.
        if (linked) {
            setMissionStatus(repo, ctx, scope, now, selected, celebration, sounds, snackbar, m, "done")
        } else {
            selected.value = m
        }
    }
}
