/*
 * Callback that sets the shared schedule flag to true and never clears it.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ShowSchedule(private val schedule: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        schedule.value = true
    }
}
