/*
 * Factory for a new Compose MutableState that starts at null, the initial editingId value.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EditingIdInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
