/*
 * Acts as a no-argument callback that increments a shared settings counter, then reschedules
 * reminders for the stored context.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.runtime.MutableIntState

internal class BumpSettingsAndReschedule(
    private val ctx: Context,
    private val settingsVersion: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        settingsVersion.value++
        Reminders.reschedule(ctx)
    }
}
