/*
 * Flips the shared options flag that expands or collapses the editor's settings.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CountEditorOptionsToggle(private val options: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        options.value = !options.value
    }
}
