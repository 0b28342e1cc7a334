/*
 * Sets the shared layer index that CountEditorColorPick uses to choose which color it replaces.
 */
package com.albevia.app

import androidx.compose.runtime.MutableIntState

internal class CountEditorLayerPick(private val layer: MutableIntState) : (Int) -> Unit {
    override fun invoke(index: Int) {
        layer.intValue = index
    }
}
