/*
 * Handles a reminder broadcast by reading the task id and day from the intent. When an enabled
 * task has a mission still pending on that day, it passes that mission to Reminders.show, and
 * reminders are then rescheduled.
 */
package com.albevia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.time.LocalDate

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repository = Repository.get(context)
        repository.ensureDays()
        val id = intent.getLongExtra("taskId", -1)
        // A missing or unparsable day extra returns early and skips the reschedule below.
        val requestedDay = runCatching { LocalDate.parse(intent.getStringExtra("day")) }.getOrNull() ?: return
        val regularTask = repository.tasks().firstOrNull { it.id == id }
        val mission = repository.missions(requestedDay).firstOrNull { it.taskId == id && it.status == "pending" }
        // Показываем за сегодня, либо за вчера, если это отложенное напоминание.
        if ((requestedDay == LocalDate.now() ||
                intent.getBooleanExtra("snooze", false) && requestedDay == LocalDate.now().minusDays(1)) &&
            regularTask != null && regularTask.enabled && mission != null
        ) {
            Reminders.show(context, mission)
        }
        // После каждого срабатывания напоминания перепланируются.
        Reminders.reschedule(context)
    }
}
