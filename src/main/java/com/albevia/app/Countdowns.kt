/*
 * Keeps countdowns as JSON strings keyed by id in a private SharedPreferences file; save and
 * remove both call CountdownWidget.refresh so widgets redraw.
 */
package com.albevia.app

import android.content.Context
import android.content.SharedPreferences

/** Хранилище отсчётов в SharedPreferences; каждое изменение обновляет виджеты. */
object Countdowns {
    private fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences("planner_countdowns", Context.MODE_PRIVATE)

    /**
     * Every stored value is cast to String, and any other type throws.
     */
    fun all(c: Context): List<Countdown> = prefs(c).all.values.map { Countdown.parse(it as String) }
    fun get(c: Context, id: String?): Countdown? = id?.let { prefs(c).getString(it, null) }?.let(Countdown::parse)
    fun save(c: Context, event: Countdown) {
        // Throws IllegalArgumentException unless the title is non-blank, window is positive and
        // minute is within -1..1439.
        require(event.title.isNotBlank() && event.window > 0 && event.minute in -1..1439)
        prefs(c).edit().putString(event.id, event.copy(title = event.title.trim()).json().toString()).apply()
        CountdownWidget.refresh(c)
    }
    fun remove(c: Context, id: String) { prefs(c).edit().remove(id).apply(); CountdownWidget.refresh(c) }
}
