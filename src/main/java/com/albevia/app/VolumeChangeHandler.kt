/*
 * Each new volume goes to the float state, then to the "volume" preference; nothing here clamps
 * it, so callers set the range.
 */
package com.albevia.app

import androidx.compose.runtime.MutableFloatState

internal class VolumeChangeHandler(
    private val prefs: android.content.SharedPreferences,
    private val volume: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        volume.floatValue = value
        prefs.edit().putFloat("volume", value).apply()
    }
}
