/*
 * Schedules, shows and cancels per-task reminder notifications through AlarmManager and the
 * notification system. reschedule reads tasks and today's missions from the repository and sets
 * one alarm per enabled task, broadcasting to ReminderReceiver with the task id and target day.
 * show posts the notification, whose buttons broadcast to ActionReceiver, and snooze queues a
 * one-off alarm. Request codes and notification ids come from the task id plus fixed offsets, so
 * later calls for a task replace or cancel its earlier ones.
 */
package com.albevia.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.garlaren.together.MainActivity
import com.garlaren.together.R
import com.garlaren.together.SoundSettings
import java.time.LocalDate
import java.time.ZonedDateTime

object Reminders {
    const val CHANNEL = "mission_reminders_v1"
    /**
     * Notification id for the test reminder, which has no task to derive an id from.
     */
    private const val TEST_ID = 999999

    /**
     * Reads the user's reminder switch; an absent preference counts as on.
     */
    fun enabled(c: Context) = c.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("reminders", true)

    /**
     * True only when a post can reach the user: the runtime notification permission (checked from
     * API 33), app notifications switched on, and the reminder channel not set to IMPORTANCE_NONE;
     * a missing channel counts as allowed.
     */
    fun allowed(c: Context): Boolean {
        val permission = Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(c, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        val nm = c.getSystemService(NotificationManager::class.java)!!
        val channel = nm.getNotificationChannel(SoundSettings.channel(c, "reminder"))
        val channelAllowed = channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
        return permission && NotificationManagerCompat.from(c).areNotificationsEnabled() && channelAllowed
    }

    /**
     * Below API 31 no exact-alarm access check exists, so exact alarms count as available.
     */
    fun exact(c: Context) = Build.VERSION.SDK_INT < 31 || c.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms()

    fun createChannel(c: Context) {
        // Called only for its effect; the returned channel id is discarded.
        SoundSettings.channel(c, "reminder")
    }

    /**
     * Intent matching ignores extras, so the action and request code alone identify this alarm;
     * the day-less form used for cancelling still matches one scheduled with a day.
     */
    private fun alarmIntent(c: Context, id: Long, day: LocalDate? = null): PendingIntent {
        val intent = Intent(c, ReminderReceiver::class.java).apply {
            action = "com.albevia.REMIND.$id"
            putExtra("taskId", id)
            day?.let { putExtra("day", it.toString()) }
        }
        return PendingIntent.getBroadcast(c, id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun reschedule(c: Context) {
        Subscriptions.reschedule(c)
        val repository = Repository.get(c)
        repository.ensureDays()
        val alarms = c.getSystemService(AlarmManager::class.java)!!
        val now = ZonedDateTime.now()
        val todayMissions = repository.missions(now.toLocalDate()).associateBy { it.taskId }
        for (task in repository.tasks()) {
            // Cancelling first means a changed time or a disabled task leaves no stale alarm
            // behind.
            alarms.cancel(alarmIntent(c, task.id))
            // When off, any pending snooze and the posted notification (task id + 2_000_000) are
            // cleared too.
            if (!task.enabled || !enabled(c)) {
                cancelSnooze(c, task.id)
                NotificationManagerCompat.from(c).cancel(task.id.toInt() + 2_000_000)
            }
            if (!task.enabled || !enabled(c)) continue
            var next = Rules.nextOccurrence(task.minute, now)
            // Today's mission is no longer pending, so the next reminder is tomorrow
            if (next.toLocalDate() == now.toLocalDate() && todayMissions[task.id]?.status != "pending") {
                // E.g. a 09:00 task checked at 08:00 with today's mission done fires tomorrow at
                // 09:00; a missing mission also moves it, since null is not "pending".
                next = next.plusDays(1)
            }
            schedule(c, next.toInstant().toEpochMilli(), alarmIntent(c, task.id, next.toLocalDate()))
        }
    }

    /**
     * Without exact-alarm access, or if the system throws SecurityException, this falls back to an
     * inexact alarm that may fire late but still runs while idle.
     */
    internal fun schedule(c: Context, millis: Long, pi: PendingIntent) {
        val alarms = c.getSystemService(AlarmManager::class.java)!!
        try {
            if (exact(c)) alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi)
            else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi)
        } catch (_: SecurityException) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi)
        }
    }

    fun test(c: Context) {
        if (!allowed(c)) return
        show(c, null, true)
    }

    fun show(c: Context, mission: Mission?, test: Boolean = false) {
        // Test reminders skip the user's switch but still require allowed.
        if (!allowed(c) || !test && !enabled(c)) return
        // Task 7 posts as notification 2000007.
        val id = mission?.taskId?.toInt()?.plus(2_000_000) ?: TEST_ID
        val open = Intent(c, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (mission != null) {
                putExtra("nexus", true)
                putExtra("day", mission.day.toString())
                putExtra("taskId", mission.taskId)
            }
        }
        // Using the notification id as request code keeps each task's tap target separate.
        val contentIntent = PendingIntent.getActivity(c, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(c, SoundSettings.channel(c, "reminder"))
            .setSmallIcon(R.drawable.ic_nexus)
            .setContentTitle(if (test) "График дня на связи" else "${Rules.time(mission!!.minute)}  •  ${mission.title}")
            .setContentText(if (test) "Так звучат напоминания. Твоя следующая миссия уже в расписании." else "Твоя миссия готова. Подтверди выполнение и получи +${mission!!.xp} XP.")
            .setColor(0xFFC9F879.toInt()).setContentIntent(contentIntent).setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_REMINDER)
        // Only real missions get done, skip and snooze buttons.
        if (mission != null) {
            builder.addAction(0, "✓ Выполнено", showAction(c, id, mission, "done"))
            builder.addAction(0, "Пропустить", showAction(c, id, mission, "skipped"))
            builder.addAction(0, "Через 10 мин", showAction(c, id, mission, "snooze"))
        }
        // Permission can be revoked between the check and notify; that failure is dropped.
        try { NotificationManagerCompat.from(c).notify(id, builder.build()) } catch (_: SecurityException) {}
    }

    /**
     * All three buttons share request code id, so the action string, holding status, day and id,
     * keeps their PendingIntents from overwriting one another.
     */
    private fun showAction(context: Context, id: Int, mission: Mission, status: String): PendingIntent {
        val intent = Intent(context, ActionReceiver::class.java).apply {
            action = "com.albevia.$status.${mission.day}.$id"
            putExtra("taskId", mission.taskId)
            putExtra("day", mission.day.toString())
            putExtra("status", status)
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun snooze(c: Context, mission: Mission) {
        // The offset keeps snooze request codes apart from the daily alarm's plain task id.
        val id = mission.taskId.toInt() + 100_000
        val pi = Intent(c, ReminderReceiver::class.java).apply {
            action = "com.albevia.SNOOZE.${mission.taskId}"
            putExtra("taskId", mission.taskId); putExtra("day", mission.day.toString()); putExtra("snooze", true)
        }.let { PendingIntent.getBroadcast(c, id, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }
        // 10 * 60_000 = 600000 ms after now.
        schedule(c, System.currentTimeMillis() + 10 * 60_000L, pi)
    }

    fun cancelSnooze(c: Context, id: Long) {
        val intent = Intent(c, ReminderReceiver::class.java).apply { action = "com.albevia.SNOOZE.$id" }
        // FLAG_NO_CREATE yields null when no snooze is pending, so nothing is created just to be
        // cancelled.
        val pi = PendingIntent.getBroadcast(c, id.toInt() + 100_000, intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
        c.getSystemService(AlarmManager::class.java)!!.cancel(pi)
    }
}
