package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object DishLibraryIntroCard {
    /**
     * Kept in an object so every caller reuses one lambda instance.
     */
    val value: @Composable (LazyItemScope.() -> Unit) = {
        // Shows DishLibraryIntro's content framed inside a CardBox.
        CardBox(content = DishLibraryIntro.value)
    }
}
