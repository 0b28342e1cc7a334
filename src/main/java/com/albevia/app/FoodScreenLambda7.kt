package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object FoodScreenLambda7 {
    val value: @Composable (LazyItemScope.() -> Unit) = item@{
        // Frames the empty-state text from FoodScreenLambda6 in a card.
        CardBox(content = FoodScreenLambda6.value)
    }
}
