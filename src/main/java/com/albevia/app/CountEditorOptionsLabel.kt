/*
 * Shows the label of the settings expander, switching between collapse and customize wording as
 * options flips. CountEditorOptionsToggle changes that same state.
 */
package com.albevia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CountEditorOptionsLabel(private val options: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        Text(
            if (options.value) "Свернуть настройки" else "Настроить счётчик",
            color = lime,
        )
    }
}
