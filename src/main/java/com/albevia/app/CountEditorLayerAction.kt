package com.albevia.app

import androidx.compose.runtime.MutableIntState

/**
 * Only selects which color slot later picks replace; the countdown is untouched.
 */
private class CountEditorLayerAction(private val layer: MutableIntState) : (Int) -> Unit {
    override fun invoke(index: Int) {
        layer.intValue = index
    }
}
