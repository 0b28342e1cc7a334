package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class SelectSettingsTab(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        // 3 is the settings tab's id in ScheduleTabs.
        tab.value = 3
    }
}
