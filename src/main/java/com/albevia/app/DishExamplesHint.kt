/*
 * Holds a lazy-list item that shows a small muted note: example dishes can be edited or deleted,
 * and the user sets portions and calories.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object DishExamplesHint {
    val value: @Composable (LazyItemScope.() -> Unit) = {
        Text("Примеры можно изменить или удалить. Порции и калории задаёшь ты.", color = muted, fontSize = 11.sp)
    }
}
