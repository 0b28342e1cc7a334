/*
 * Callback that puts a new task with default values into the shared editing state.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class NewTaskEditor(private val editing: MutableState<Task?>) : () -> Unit {
    override fun invoke() {
        // New empty task starting at 09:00, 25 minutes long
        editing.value = Task(
            0L,
            "",
            9 * 60,
            "\u041b\u0438\u0447\u043d\u043e\u0435",
            25,
        )
    }
}
