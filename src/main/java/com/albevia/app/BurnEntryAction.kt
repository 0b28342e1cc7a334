/*
 * Click handler that puts a new, empty-titled "burn" entry for the captured day into editEntry.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class BurnEntryAction(
    private val day: LocalDate,
    private val editEntry: MutableState<FoodEntry?>,
) : () -> Unit {
    override fun invoke() {
        editEntry.value = FoodEntry(day = day, title = "", kind = "burn")
    }
}
