/*
 * Full-width list item with one primary button that stores a new default Dish in editDish.
 */
package com.albevia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class NewDishButtonItem(private val editDish: MutableState<Dish?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered without keys, so the handler from the first composition persists.
        PrimaryButton("+  Создать блюдо", Modifier.fillMaxWidth(), Cue.OPEN, onClick = remember { NewDishAction(editDish) })
    }
}
