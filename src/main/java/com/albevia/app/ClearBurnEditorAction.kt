/*
 * Closes the burn editor by setting the mission it was editing to null.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ClearBurnEditorAction(
    private val burnEditor: MutableState<Mission?>,
) : () -> Unit {
    override fun invoke() {
        burnEditor.value = null
    }
}
