/*
 * Opens this app's notification settings screen as a no-argument callback, on every API level.
 */
package com.albevia.app

import android.content.Intent

import androidx.activity.ComponentActivity

internal class NotificationSettingsAction(private val activity: ComponentActivity) : Function0<Unit> {
    override fun invoke() {
        // This extra names the app whose settings are shown.
        val packageExtra = "android.provider.extra.APP_PACKAGE"
        val settingsAction = "android.settings.APP_NOTIFICATION_SETTINGS"
        activity.startActivity(Intent(settingsAction).putExtra(packageExtra, activity.packageName))
    }
}
