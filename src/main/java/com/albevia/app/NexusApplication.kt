/*
 * Sets up the reminders channel when the application process starts.
 */
package com.albevia.app

import android.app.Application

class NexusApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Reminders.createChannel(this)
    }
}
