package com.albevia.app

import androidx.compose.runtime.MutableState

internal class PortionsInputFilter(
    private val portions: MutableState<String>,
) : (String) -> Unit {
    /**
     * Rejected input is ignored, so the field keeps its last accepted text.
     */
    override fun invoke(it: String) {
        // Only up to six characters made of digits and decimal separators are accepted
        if (it.length <= 6 && it.all { c -> c.isDigit() || c == '.' || c == ',' }) {
            portions.value = it
        }
    }
}
