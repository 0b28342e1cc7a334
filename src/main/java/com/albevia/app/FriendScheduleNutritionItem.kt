/*
 * Shows one nutrition history entry in a lazy list as a card of its totals.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.FriendScheduleNutritionItem(
    entry: NutritionDay
) {
    NutritionCard(entry.total)
}
