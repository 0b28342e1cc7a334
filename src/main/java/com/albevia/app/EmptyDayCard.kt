package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object EmptyDayCard {
    val value: @Composable (LazyItemScope.() -> Unit) = {
        // Frames the empty-state text from EmptyDayText in a card.
        CardBox(content = EmptyDayText.value)
    }
}
