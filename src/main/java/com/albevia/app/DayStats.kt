package com.albevia.app

import java.time.LocalDate

/** Итоги дня: всего задач, выполнено, пропущено и набранный опыт. */
data class DayStats(val day: LocalDate, val total: Int, val done: Int, val skipped: Int, val xp: Int) {
    /**
     * Integer division rounds down, for example 2 of 3 gives 66. No tasks gives 0.
     */
    val percent: Int get() = if (total == 0) 0 else done * 100 / total
    val pending: Int get() = total - done - skipped
}
