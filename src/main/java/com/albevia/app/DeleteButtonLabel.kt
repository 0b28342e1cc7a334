/*
 * Provides a RowScope label for a delete button, drawn as "Удалить" text in the coral color.
 */
package com.albevia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeleteButtonLabel {
    val value: @Composable (RowScope.() -> Unit) = @androidx.compose.runtime.Composable {
        Text("Удалить", color = coral)
    }
}
