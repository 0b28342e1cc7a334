/*
 * Shows one nutrition history entry in a lazy list as a card of its totals.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.FriendScheduleNutritionItem(
    entry: NutritionDay
) {
    NutritionCard(entry.total)
}
