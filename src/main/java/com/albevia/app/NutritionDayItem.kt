package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Item content for the nutrition history list: one row per day.
internal fun nutritionDayItem(
    items: List<NutritionDay>,
    dayState: MutableState<NutritionDay?>,
    showNutritionHistoryState: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val day = items[index]
    NutritionHistoryRow(day, NutritionDayClick(day, dayState, showNutritionHistoryState))
}

/** Opens the tapped day and hides the history. */
internal class NutritionDayClick(private val day: NutritionDay, private val dayState: MutableState<NutritionDay?>, private val showNutritionHistoryState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { dayState.value = day; showNutritionHistoryState.value = false }
}
