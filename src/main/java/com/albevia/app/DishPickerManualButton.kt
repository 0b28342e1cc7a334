/*
 * Renders a full-width text button inside a lazy list item that calls onManual when pressed.
 */
package com.albevia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class DishPickerManualButton(private val onManual: () -> Unit) {
    /**
     * Content is declared on LazyItemScope, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        TextButton(onClick = onManual, modifier = Modifier.fillMaxWidth()) {
            Text("Ввести вручную")
        }
    }
}
