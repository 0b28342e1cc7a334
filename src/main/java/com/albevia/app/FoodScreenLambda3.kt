package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object FoodScreenLambda3 {
    /**
     * Kept in an object so every caller reuses one lambda instance.
     */
    val value: @Composable (LazyItemScope.() -> Unit) = item@{
        // Shows FoodScreenLambda2's content framed inside a CardBox.
        CardBox(content = FoodScreenLambda2.value)
    }
}
