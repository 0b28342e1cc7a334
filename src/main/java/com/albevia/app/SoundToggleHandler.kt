/*
 * Handles the sound switch with cues placed around the change: OFF plays while sound is still on,
 * and ON plays once it is stored as on.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SoundToggleHandler(
    private val sounds: SoundFx,
    private val prefs: android.content.SharedPreferences,
    private val sound: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(status: Boolean) {
        if (!status) sounds.play(Cue.OFF)
        sound.value = status
        prefs.edit().putBoolean("sound", status).apply()
        if (status) sounds.play(Cue.ON)
    }
}
