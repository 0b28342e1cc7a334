/*
 * Home-screen countdown widget that maps widget ids to countdown ids in a private
 * SharedPreferences file. refresh is the common path: it redraws every widget and schedules one
 * alarm, and lifecycle callbacks, the TICK alarm and the time, date, boot and package-replace
 * broadcasts all end in it. Pinning takes two steps: pin asks the launcher with a PINNED callback
 * whose URI carries the countdown id, and onReceive then binds the new widget id to it.
 */
package com.albevia.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import com.garlaren.together.MainActivity
import com.garlaren.together.R
import java.time.Duration
import java.time.ZonedDateTime

/**
 * Виджет обратного отсчёта: хранит привязку виджетов к отсчётам, закрепляет виджет
 * через лаунчер и обновляет его по запланированному тику.
 */
class CountdownWidget : AppWidgetProvider() {
    override fun onUpdate(c: Context, m: AppWidgetManager, ids: IntArray) = refresh(c)

    override fun onDeleted(c: Context, ids: IntArray) {
        // Bindings of deleted widgets are dropped before refresh redraws the rest.
        bindings(c).edit().apply { ids.forEach { remove(it.toString()) } }.apply()
        refresh(c)
    }

    /**
     * The last widget is gone, so the pending tick alarm is cancelled.
     */
    override fun onDisabled(c: Context) = cancelTick(c)

    override fun onRestored(c: Context, old: IntArray, new: IntArray) {
        val p = bindings(c)
        // Old values are read before removal, new ids pair with old ones by position, and pairs
        // without a stored countdown are skipped.
        val ids = old.map { p.getString(it.toString(), null) }
        p.edit().apply {
            old.forEach { remove(it.toString()) }
            new.forEachIndexed { i, id -> ids.getOrNull(i)?.let { putString(id.toString(), it) } }
        }.apply()
        refresh(c)
    }

    override fun onReceive(c: Context, intent: Intent) {
        when (intent.action) {
            PINNED -> {
                val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                val event = intent.data?.lastPathSegment
                // Binds only a valid widget id to a countdown that still exists; get returns null
                // for a null id, so event is non-null here.
                if (id != AppWidgetManager.INVALID_APPWIDGET_ID && Countdowns.get(c, event) != null)
                    bind(c, id, event!!)
            }
            TICK,
            // Смена времени, пояса или даты, перезагрузка и обновление пакета — пересчитать виджеты.
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED -> refresh(c)
            else -> super.onReceive(c, intent)
        }
    }

    companion object {
        private const val PINNED = "com.garlaren.together.COUNTDOWN_PINNED"
        private const val TICK = "com.garlaren.together.COUNTDOWN_TICK"
        private fun component(c: Context) = ComponentName(c, CountdownWidget::class.java)
        /**
         * Keys are widget ids as decimal strings, and values are countdown ids.
         */
        private fun bindings(c: Context) = c.getSharedPreferences("countdown_widget_bindings", Context.MODE_PRIVATE)
        internal fun bound(c: Context, id: Int): String? = bindings(c).getString(id.toString(), null)
        internal fun bind(c: Context, id: Int, event: String) {
            bindings(c).edit().putString(id.toString(), event).apply(); refresh(c)
        }

        /**
         * Просит лаунчер закрепить виджет с превью отсчёта; после закрепления
         * broadcast PINNED связывает новый виджет с отсчётом.
         */
        internal fun pin(c: Context, event: Countdown) {
            val manager = AppWidgetManager.getInstance(c)
            // FLAG_MUTABLE on Android 12+ lets the launcher add EXTRA_APPWIDGET_ID to the
            // callback, and the per-countdown data URI keeps callbacks for different countdowns
            // distinct.
            val callback = PendingIntent.getBroadcast(
                c, 0,
                Intent(c, CountdownWidget::class.java).setAction(PINNED)
                    .setData(Uri.Builder().scheme("garlaren-widget").authority("pin").appendPath(event.id).build()),
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val extras = Bundle().apply { putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, views(c, 0, event, ZonedDateTime.now())) }
            // Falls back to manual instructions when pinning is unsupported or the request is
            // refused.
            if (!manager.isRequestPinAppWidgetSupported || !manager.requestPinAppWidget(component(c), extras, callback))
                Toast.makeText(c, "Удерживай рабочий стол → Виджеты → Garlaren → Обратный отсчёт", Toast.LENGTH_LONG).show()
        }

        /**
         * Uses the same action and request code every time, so cancel matches the alarm that
         * schedule set.
         */
        private fun tick(c: Context) = PendingIntent.getBroadcast(c, 0, Intent(c, CountdownWidget::class.java).setAction(TICK), PendingIntent.FLAG_IMMUTABLE)
        private fun cancelTick(c: Context) = c.getSystemService(AlarmManager::class.java)!!.cancel(tick(c))

        /** Обновляет все виджеты и планирует следующий тик. */
        internal fun refresh(c: Context) {
            val manager = AppWidgetManager.getInstance(c)
            val ids = manager.getAppWidgetIds(component(c))
            // With no widgets, ticking stops instead of waking for nothing.
            if (ids.isEmpty()) {
                cancelTick(c); return
            }
            val now = ZonedDateTime.now()
            // The default tick falls at the next local midnight, so date-based views roll over
            // even when nothing ends today.
            var next = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
            for (id in ids) {
                val event = Countdowns.get(c, bound(c, id))
                manager.updateAppWidget(id, views(c, id, event, now))
                // Views are updated first; missing countdowns and those with a negative minute
                // schedule no extra tick.
                if (event == null || event.minute < 0) continue
                val view = event.view(now)
                // Частый тик нужен только для отсчёта, который заканчивается сегодня и ещё не прошёл.
                // Only a countdown whose end falls today and has not passed gets a minute or hour
                // tick.
                if (view.end.toLocalDate() != now.toLocalDate() || view.end.isBefore(now)) continue
                // Следующий тик — на ближайшей смене минуты (меньше часа) или часа в оставшемся времени.
                val step = if (view.seconds < 3600) 60 else 3600
                // Fires when the remaining time crosses the next multiple of step: 125 s left
                // gives 5 s, 7200 s gives 3600 s, and 0 s gives 1 s.
                val tick = now.plusSeconds((if (view.seconds == 0L) 1 else (view.seconds - 1) % step + 1).toLong())
                // The earliest tick over all widgets wins, since a single alarm serves them all.
                if (tick < next) next = tick
            }
            Reminders.schedule(c, next.toInstant().toEpochMilli(), tick(c))
        }

        /**
         * An unbound or deleted countdown yields a placeholder that opens CountdownWidgetSetup for
         * this widget id.
         */
        internal fun views(c: Context, id: Int, event: Countdown?, now: ZonedDateTime) = RemoteViews(c.packageName, R.layout.countdown_widget).apply {
            val open = if (event == null)
                Intent(c, CountdownWidgetSetup::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            else Intent(c, MainActivity::class.java).putExtra("nexus", true).putExtra("countdownId", event.id).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A per-widget request code and action keep each widget's click PendingIntent from
            // replacing another's.
            setOnClickPendingIntent(R.id.count_widget, PendingIntent.getActivity(c, id, open.setAction("countdown.open.$id"), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            setTextViewText(R.id.count_label, event?.title ?: "Выбрать отсчёт")
            val v = event?.view(now)
            // The placeholder uses a default Countdown, the label + and a full ring.
            setImageViewBitmap(R.id.count_ring, ringImage(event ?: Countdown(), v?.label ?: "+", v?.fraction ?: 1f))
            setContentDescription(R.id.count_ring, v?.label ?: "Добавить отсчёт")
            // The chronometer is shown only for timer countdowns with time left.
            val active = event?.timer == true && v != null && v.seconds > 0
            setViewVisibility(R.id.count_clock, if (active) View.VISIBLE else View.GONE)
            setChronometerCountDown(R.id.count_clock, true)
            // The base is elapsed realtime plus the remaining milliseconds, so the chronometer
            // counts down to the end; when inactive, it is stopped at zero.
            setChronometer(R.id.count_clock, SystemClock.elapsedRealtime() + if (active) Duration.between(now, v!!.end).toMillis() else 0, null, active)
        }
    }
}
