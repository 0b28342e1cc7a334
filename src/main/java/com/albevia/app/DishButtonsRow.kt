/*
 * Composable row of two equal-width buttons for one day: the food button raises the selectDish
 * flag, the other stores a blank burn entry in editEntry.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class DishButtonsRow(
    private val selectDish: MutableState<Boolean>,
    private val day: LocalDate,
    private val editEntry: MutableState<FoodEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Remembered without keys, so the SelectDishAction from the first composition is
            // reused.
            PrimaryButton("+  Еда", Modifier.weight(1f), Cue.OPEN, onClick = remember { SelectDishAction(selectDish) })
            // Built anew on each recomposition, so it always uses the current day and editEntry.
            OutlineButton(
                "+  Расход",
                Modifier.weight(1f),
                Cue.OPEN,
                onClick = BurnEntryAction(day, editEntry)
            )
        }
    }
}
