/*
 * Makes the entry's day the viewed day, then sets the history flag to false.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal fun openFriendScheduleDay(
    entry: NutritionDay,
    dayState: MutableState<LocalDate>,
    historyState: MutableState<Boolean>
) {
    dayState.value = entry.day
    historyState.value = false
}
