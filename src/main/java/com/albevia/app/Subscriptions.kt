/*
 * Stores subscriptions as JSON strings in private shared preferences keyed by id, and keeps one
 * reminder alarm per subscription aimed at its due day. save and reschedule arm alarms through
 * schedule, while deliver posts the notification only once the due day and minute have come, and
 * otherwise just re-arms. The stored notified date is the shared state: it stops a second notice
 * for the same charge and pushes schedule on to the next one.
 */
package com.albevia.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlaren.together.MainActivity
import com.garlaren.together.R
import com.garlaren.together.SoundSettings
import java.time.LocalDate
import java.time.ZonedDateTime
import org.json.JSONObject

// Персональные подписки. Напоминание одно: в день списания.
object Subscriptions {
    private fun prefs(c: Context) =
        c.getSharedPreferences("planner_subscriptions", Context.MODE_PRIVATE)

    /**
     * store leaves out the notified key when it is null, because JSONObject.put with a null value
     * removes the key, so the date decodes back to null.
     */
    private fun decode(id: String, raw: String): Subscription {
        val o = JSONObject(raw)
        return Subscription(
            id,
            o.getString("name"),
            LocalDate.parse(o.getString("first")),
            o.getBoolean("yearly"),
            o.getInt("minute"),
            o.optString("notified").takeIf { it.isNotEmpty() }?.let(LocalDate::parse),
        )
    }

    /**
     * Every value in this preferences file is expected to be a string written by store.
     */
    fun all(c: Context): List<Subscription> =
        prefs(c).all.map { (id, raw) -> decode(id, raw as String) }

    private fun store(c: Context, s: Subscription) {
        prefs(c).edit().putString(
            s.id,
            JSONObject()
                .put("name", s.name)
                .put("first", s.first.toString())
                .put("yearly", s.yearly)
                .put("minute", s.minute)
                .put("notified", s.notified?.toString())
                .toString(),
        ).apply()
    }

    fun save(c: Context, s: Subscription) {
        // The minute must fall within one day, from 0 (00:00) to 1439 (23:59).
        require(s.name.isNotBlank() && s.minute in 0..1439)
        // Напоминание о том же списании не повторяется заново: иначе
        // пересохранение в день списания вернуло бы уже сообщённый день.
        val previous = prefs(c).getString(s.id, null)?.let { decode(s.id, it) }
        // Renaming alone keeps the sent marker, while a new start date, period or time clears it.
        val unchanged = previous != null && previous.first == s.first &&
            previous.yearly == s.yearly && previous.minute == s.minute
        val saved = s.copy(
            name = s.name.trim(),
            notified = if (unchanged) previous?.notified else null,
        )
        store(c, saved)
        NotificationManagerCompat.from(c).cancel(s.id, 0)
        schedule(c, saved)
    }

    /**
     * The action includes the id, so each subscription gets a distinct PendingIntent even though
     * request code 0 is shared.
     */
    private fun alarm(c: Context, id: String): PendingIntent = PendingIntent.getBroadcast(
        c,
        0,
        Intent(c, SubscriptionReceiver::class.java)
            .setAction("com.albevia.billing.$id")
            .putExtra("id", id),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /**
     * alarm builds an equal intent, so the pending alarm is matched and cancelled, and then any
     * shown notice is cleared.
     */
    fun delete(c: Context, id: String) {
        prefs(c).edit().remove(id).apply()
        val am = c.getSystemService(AlarmManager::class.java)!!
        val pi = alarm(c, id)
        am.cancel(pi)
        pi.cancel()
        NotificationManagerCompat.from(c).cancel(id, 0)
    }

    fun reschedule(c: Context) = all(c).forEach { schedule(c, it) }

    private fun schedule(c: Context, s: Subscription, now: ZonedDateTime = ZonedDateTime.now()) {
        val pi = alarm(c, s.id)
        if (!Reminders.allowed(c)) {
            c.getSystemService(AlarmManager::class.java)!!.cancel(pi)
            return
        }
        val today = now.toLocalDate()
        // For a monthly charge starting January 15, with today March 15 and already notified,
        // dueFrom gives March 15, and then dueFrom(March 16) gives April 15.
        var day = s.dueFrom(today)
        // Если напоминание за сегодня уже было, целимся на следующее списание.
        if (s.notified == day) day = s.dueFrom(day.plusDays(1))
        Reminders.schedule(c, s.timeOn(day, now).toInstant().toEpochMilli(), pi)
    }

    /**
     * Rechecks everything against now rather than trusting when the alarm fired, and does nothing
     * if the id is no longer stored.
     */
    fun deliver(c: Context, id: String, now: ZonedDateTime = ZonedDateTime.now()) {
        val s = prefs(c).getString(id, null)?.let { decode(id, it) } ?: return
        val today = now.toLocalDate()
        // Не день списания, ещё рано, уже напомнили или напоминания
        // выключены — только переставляем будильник.
        if (s.dueFrom(today) != today || now < s.timeOn(today, now) || s.notified == today ||
            !Reminders.allowed(c)
        ) {
            schedule(c, s, now)
            return
        }
        val open = PendingIntent.getActivity(
            c,
            0,
            Intent(c, MainActivity::class.java)
                .setAction("com.albevia.OPEN_SUBSCRIPTIONS")
                .putExtra("nexus", true)
                .putExtra("subscriptions", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The notice uses the id as tag with number 0, the same pair that save and delete cancel.
        val notification = NotificationCompat.Builder(c, SoundSettings.channel(c, "reminder"))
            .setSmallIcon(R.drawable.ic_nexus)
            .setContentTitle("Сегодня оплата подписки")
            .setContentText(s.name)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setContentIntent(open)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .build()
        try {
            NotificationManagerCompat.from(c).notify(id, 0, notification)
        } catch (_: SecurityException) {
            return // разрешение отозвали: напоминание не помечаем доставленным
        }
        // Recording today before rescheduling makes schedule skip to the next charge.
        val next = s.copy(notified = today)
        store(c, next)
        schedule(c, next, now)
    }
}
