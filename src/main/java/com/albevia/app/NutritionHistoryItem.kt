/*
 * Renders the history day at a lazy-list index as a NutritionHistoryRow. A tap reports that day
 * through onDay and resets the shared section state.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
class NutritionHistoryItem(
    private val items: List<NutritionDay>,
    private val onDay: (NutritionDay) -> Unit,
    private val section: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the lookup throws.
        val day = items[index]
        // onDay runs first, and then section is reset to 0.
        NutritionHistoryRow(day = day, onClick = { onDay(day); section.value = 0 })
    }
}
