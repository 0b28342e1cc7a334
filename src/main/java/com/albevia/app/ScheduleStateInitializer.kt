/*
 * Factory that gives a new Boolean state starting as false on each call.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ScheduleStateInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
