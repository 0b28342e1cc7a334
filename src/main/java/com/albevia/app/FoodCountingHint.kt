/*
 * Holds a lazy-list item with a muted 11sp note: food added on this screen counts at once, while
 * scheduled dishes and expenditure count only after being marked done.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object FoodCountingHint {
    val value: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "Добавленное здесь учитывается сразу. Блюда и расход из графика — после отметки «Выполнено».",
            color = muted,
            fontSize = 11.sp,
            lineHeight = 16.sp,
        )
    }
}
