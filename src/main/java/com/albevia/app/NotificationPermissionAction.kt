/*
 * Gets notification permission as a no-argument callback: from API level 33 it shows the runtime
 * permission dialog, otherwise it opens this app's notification settings.
 */
package com.albevia.app

import android.content.Intent
import android.os.Build

import androidx.activity.ComponentActivity

internal class NotificationPermissionAction(private val activity: ComponentActivity) : Function0<Unit> {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= 33) {
            val permissions = arrayOf("android.permission.POST_NOTIFICATIONS")
            // The result comes back to the activity's permission callback under request code 205.
            activity.requestPermissions(permissions, 205)
        } else {
            // Before API 33 there is no runtime notification grant to request.
            val packageExtra = "android.provider.extra.APP_PACKAGE"
            val settingsAction = "android.settings.APP_NOTIFICATION_SETTINGS"
            activity.startActivity(Intent(settingsAction).putExtra(packageExtra, activity.packageName))
        }
    }
}
