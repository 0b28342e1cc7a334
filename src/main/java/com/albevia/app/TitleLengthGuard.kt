/*
 * Accepts an edited title only if it has at most 80 characters; longer input leaves the state as
 * it was.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class TitleLengthGuard(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 80) {
            title.value = it
        }
    }
}
