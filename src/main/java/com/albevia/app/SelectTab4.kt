package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class SelectTab4(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        // Fixed index 4 must stay in step with the tab bar's order.
        tab.value = 4
    }
}
