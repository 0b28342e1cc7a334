/*
 * Renders a full-width outlined button inside a lazy list item; pressing it calls onCreate, which
 * is passed to OutlineButton with Cue.OPEN.
 */
package com.albevia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class DishPickerCreateButton(private val onCreate: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        OutlineButton("Создать своё блюдо", Modifier.fillMaxWidth(), Cue.OPEN, onCreate)
    }
}
