/*
 * Handles notification action broadcasts for a day's mission. It marks a pending mission done or
 * skipped, or snoozes it. It then dismisses the notification and reschedules reminders. When an
 * action applied, it plays a sound while goAsync keeps the receiver alive.
 */
package com.albevia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.garlaren.together.R
import java.time.LocalDate

class ActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repository = Repository.get(context)
        val taskId = intent.getLongExtra("taskId", -1)
        // A missing or unparsable day makes the parse fail, so the broadcast is dropped.
        val day = runCatching { LocalDate.parse(intent.getStringExtra("day")) }.getOrNull() ?: return
        val mission = repository.missions(day).firstOrNull { it.taskId == taskId } ?: return
        val action = intent.getStringExtra("status") ?: return
        // Only pending missions change; applied holds a sound resource when the action took
        // effect, otherwise null.
        val applied = when {
            (action == "done" || action == "skipped") && mission.status == "pending" -> {
                if (repository.setStatus(day, taskId, action)) {
                    Reminders.cancelSnooze(context, taskId)
                    if (action == "done") R.raw.complete else R.raw.skip
                } else null
            }
            action == "snooze" && mission.status == "pending" -> {
                Reminders.snooze(context, mission)
                R.raw.snooze
            }
            else -> null
        }
        // Notification id is the task id offset by 2,000,000; task 7 gives 2000007.
        NotificationManagerCompat.from(context).cancel(taskId.toInt() + 2_000_000)
        Reminders.reschedule(context)
        val sound = applied ?: return
        // The receiver stays alive until the sound callback calls finish.
        val pending = goAsync()
        SoundFx.notificationAction(context, sound) { pending.finish() }
    }
}
