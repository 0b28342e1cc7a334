package com.albevia.app

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * A countdown to a date, or — with a time of day — to an exact moment,
 * optionally repeating weekly, monthly or yearly.
 */
data class Countdown(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val note: String = "",
    val date: LocalDate = LocalDate.now().plusDays(1),
    /** Target time of day, minutes from midnight; -1 = date-only. */
    val minute: Int = -1,
    /** Repeat mode. */
    val cadence: Cadence = Cadence.ONCE,
    /** How the counted span is phrased: "27д", "3н6д", or "8м9д" (SHORT). */
    val format: CountFormat = CountFormat.SHORT,
    val timer: Boolean = false,
    /** Ring fraction shrinks toward the target (true) or stays full (false). */
    val shrink: Boolean = true,
    /** Ring window, in days. */
    val window: Int = 30,
    /** Ring direction. */
    val clockwise: Boolean = true,
    /** Shadow under the ring. */
    val shadow: Boolean = false,
    /** Font family name. */
    val font: String = "sans-serif",
    /** Ring color theme, four ARGB colors. */
    val colors: List<Int> = ringThemes.first()
) {
    /** Target moment on the given day; date-only counters use midnight. */
    fun moment(day: LocalDate, zone: ZoneId): ZonedDateTime =
        day.atTime(if (minute < 0) LocalTime.MIDNIGHT
                   else LocalTime.of(minute / 60, minute % 60)).atZone(zone)

    /**
     * The effective target right now. Repeating counters project the original
     * day into the current week, month or year; a day of month that does not
     * exist is clamped to the month's last day. Once an occurrence has expired,
     * the next one is taken. Non-repeating counters, and repeating ones before
     * their first occurrence, target the original date.
     */
    fun target(now: ZonedDateTime): ZonedDateTime {
        val today = now.toLocalDate()
        val base = moment(date, now.zone)
        if (cadence == Cadence.ONCE || today < date) return base       // today < first occurrence → that occurrence
        return moment(when (cadence) {
            Cadence.WEEK -> {
                // WEEKS.between counts whole weeks only, so an anchor on Monday the 1st seen on
                // Wednesday the 10th lands on the 8th. If the 8th has expired, the 15th is used.
                var t = date.plusWeeks(ChronoUnit.WEEKS.between(date, today))
                if (t.targetExpired(today, now)) t = t.plusWeeks(1)
                t                                                      // weeks are fixed 7-day anchors
            }
            Cadence.MONTH, Cadence.YEAR -> {
                val anchorMonth = if (cadence == Cadence.YEAR) {
                    YearMonth.of(today.year, date.month)
                } else YearMonth.from(today)
                // Clamping always starts from the original day. A 31st gives the 28th in a 28-day
                // February but the 31st again in March, so it never drifts.
                var t = anchorMonth.targetAnchored()
                if (t.targetExpired(today, now)) {
                    val expiredMonth = if (cadence == Cadence.YEAR) anchorMonth.plusYears(1)
                    else anchorMonth.plusMonths(1)
                    t = expiredMonth.targetAnchored()
                }
                t
            }
            Cadence.ONCE -> date
        }, now.zone)
    }

    // Date-only occurrences count through their anchor day; timed occurrences become
    // expired only after their exact minute.
    private fun LocalDate.targetExpired(today: LocalDate, now: ZonedDateTime): Boolean =
        if (minute < 0) this < today else now > moment(this, now.zone)

    private fun YearMonth.targetAnchored(): LocalDate =
        atDay(minOf(date.dayOfMonth, lengthOfMonth()))

    fun view(now: ZonedDateTime): CountView {
        val t = target(now)
        val days = ChronoUnit.DAYS.between(now.toLocalDate(), t.toLocalDate())
        val secs = Duration.between(now, t).seconds.coerceAtLeast(0)
        val text = when {
            // This must come before the "Сегодня" check, because a timed target earlier today is
            // past even though days is 0.
            days < 0 || (minute >= 0 && now > t) -> "Прошло"
            days == 0L && minute < 0 -> "Сегодня"
            // secs is truncated to whole seconds, so this covers the last fraction of a second
            // before the moment.
            days == 0L && secs == 0L -> "Сейчас"
            // Rounds up: 1 s shows "1мин", 61 s shows "2мин".
            days == 0L && secs < 3600 -> "${(secs + 59) / 60}мин"
            // Rounds up: 3600 s shows "1ч", 3601 s shows "2ч". Timed targets on a later day skip
            // this and use the day formats.
            days == 0L -> "${(secs + 3599) / 3600}ч"
            format == CountFormat.DAYS -> "${days}д"
            // 27 days gives "3н6д" and 14 gives "2н". Spans under 7 days fall through to plain
            // days.
            format == CountFormat.WEEKS && days >= 7 -> "${days / 7}н${part(days % 7, "д")}"
            // Up to 31 days stays plain days. Longer spans use calendar years, months and days.
            format == CountFormat.SHORT && days > 31 -> {
                val p = java.time.Period.between(now.toLocalDate(), t.toLocalDate())
                part(p.years.toLong(), "г") + part(p.months.toLong(), "м") + part(p.days.toLong(), "д")
            }
            else -> "${days}д"
        }
        // Remaining share of the window: whole days for date-only counters,
        // fractional days for timed ones. Without shrink the ring stays full.
        val lit = if (minute < 0) days.toDouble() else secs / 86400.0
        // A window below 1 counts as 1, avoiding division by zero. For example, 15 days left of 30
        // gives 0.5, and a negative remainder clamps to 0.
        val frac = if (shrink) (lit / window.coerceAtLeast(1)).coerceIn(0.0, 1.0).toFloat()
                   else 1f
        return CountView(text, frac, t, secs)
    }

    /**
     * Zero units are left out, so compound spans drop their empty parts.
     */
    private fun part(n: Long, u: String) = if (n == 0L) "" else "$n$u"

    /**
     * These keys must match the ones parse reads.
     */
    fun json(): JSONObject = JSONObject()
        .put("id", id).put("title", title).put("note", note)
        .put("date", date.toString()).put("minute", minute)
        .put("cadence", cadence.name)
        .put("format", format.name)
        .put("timer", timer).put("shrink", shrink).put("window", window)
        .put("clockwise", clockwise).put("shadow", shadow).put("font", font)
        .put("colors", JSONArray(colors))

    companion object {
        // Every key is required. A missing key throws JSONException, and an unknown enum name
        // throws IllegalArgumentException. colors needs at least four integers, and any extras are
        // ignored.
        fun parse(raw: String): Countdown = JSONObject(raw).let { o ->
            Countdown(
                id = o.getString("id"), title = o.getString("title"),
                note = o.getString("note"), date = LocalDate.parse(o.getString("date")),
                minute = o.getInt("minute"),
                cadence = Cadence.valueOf(o.getString("cadence")),
                format = CountFormat.valueOf(o.getString("format")),
                timer = o.getBoolean("timer"), shrink = o.getBoolean("shrink"),
                window = o.getInt("window"), clockwise = o.getBoolean("clockwise"),
                shadow = o.getBoolean("shadow"), font = o.getString("font"),
                colors = List(4) { o.getJSONArray("colors").getInt(it) }
            )
        }
    }
}
