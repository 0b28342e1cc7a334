/*
 * Holds a lazy-list item that draws the calorie history heading, with a subtitle saying a tapped
 * day opens its entries.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object CalorieHistoryHeading {
    val value: @Composable (LazyItemScope.() -> Unit) = {
        Heading("История калорий", "Итоги по заполненным данным. Нажми на день, чтобы открыть записи.")
    }
}
