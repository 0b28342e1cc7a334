package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class SelectFoodTab(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        // 4 is the food tab's id in ScheduleTabs.
        tab.value = 4
    }
}
