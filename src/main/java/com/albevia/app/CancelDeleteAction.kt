/*
 * Callback that resets the shared deletingId state to null, clearing any selection.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(private val deletingId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        deletingId.value = null
    }
}
