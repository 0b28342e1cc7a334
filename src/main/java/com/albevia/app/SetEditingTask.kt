/*
 * Callback that puts the given task into the shared editing state.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SetEditingTask(private val editing: MutableState<Task?>) : (Task) -> Unit {
    override fun invoke(t: Task) {
        editing.value = t
    }
}
