/*
 * Builds a callback that clears the task being edited when invoked.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal fun clearEditingTask(editing: MutableState<Task?>): () -> Unit = { editing.value = null }
