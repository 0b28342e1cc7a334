/*
 * Labels the title field by entry kind: the activity label for "burn", and the dish-name label for
 * every other kind.
 */
package com.albevia.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class EntryKindLabel(
    private val entry: FoodEntry,
) {
    @Composable
    operator fun invoke() {
        Text(if (entry.kind == "burn") "Занятие" else "Название блюда")
    }
}
