/*
 * Renders AppBar as a lazy-list item, forwarding the stored level and schedule callback unchanged.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AppBarItem(private val level: Int, private val onSchedule: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        AppBar(level, onSchedule)
    }
}
