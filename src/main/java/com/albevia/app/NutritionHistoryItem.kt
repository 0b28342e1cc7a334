package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
class NutritionHistoryItem(
    private val items: List<*>,
    private val onDay: (NutritionDay) -> Unit,
    private val sectionDelegate: MutableIntState,
) : kotlin.jvm.internal.Lambda<Unit>(
        4,
    ) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the item at this index is not a NutritionDay.
        val day: NutritionDay = items[index] as NutritionDay
        // onDay runs first, and then sectionDelegate is reset to 0.
        NutritionHistoryRow(day = day, onClick = { (onDay(day)); sectionDelegate.value = 0 })
    }
}
