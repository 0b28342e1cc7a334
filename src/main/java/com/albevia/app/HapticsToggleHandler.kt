/*
 * Handles the haptics switch by setting the shared Compose state first, then storing the "haptics"
 * key with apply().
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class HapticsToggleHandler(
    private val prefs: android.content.SharedPreferences,
    private val haptics: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(status: Boolean) {
        haptics.value = status
        prefs.edit().putBoolean("haptics", status).apply()
    }
}
