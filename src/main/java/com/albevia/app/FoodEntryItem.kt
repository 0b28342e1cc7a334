/*
 * Renders the entry at a list index as a FoodEntryRow whose click hands that entry to editEntry.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FoodEntryItem(
    private val items: List<FoodEntry>,
    private val missions: List<Mission>,
    private val editEntry: MutableState<FoodEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Takes the first mission sharing the entry's taskId; if there is none, the label is null.
        val mission = missions.firstOrNull { it.taskId == entry.taskId }
        FoodEntryRow(
            entry,
            mission?.let { "${Rules.time(it.minute)} · ${it.title}" },
            onRow = SetEditEntryAction(entry, editEntry)
        )
    }
}
