/*
 * Opens the system screen where the user can let this app schedule exact alarms, as a no-argument
 * callback; below API level 31 it does nothing.
 */
package com.albevia.app

import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.BoxScope

internal class ExactAlarmSettingsAction(
    private val boxScope: BoxScope,
    private val activity: ComponentActivity
) : Function0<Unit> {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                val settingsAction = "android.settings.REQUEST_SCHEDULE_EXACT_ALARM"
                // The package URI points the settings screen at this app rather than a list of all
                // apps.
                val packageUri = Uri.parse("package:" + activity.packageName)
                activity.startActivity(Intent(settingsAction, packageUri))
            } catch (e: Throwable) {
                // Failure to open the settings screen is ignored
            }
        }
    }
}
