/*
 * Renders the shared snackbar host state as a composable, so messages shown on that state appear
 * here.
 */
package com.albevia.app

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SnackbarContent(
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbar)
    }
}
