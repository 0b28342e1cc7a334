/*
 * Accepts title edits of up to 80 characters; longer input is dropped and the previous title
 * stays.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class TitleChangeAction(private val title: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { if (it.length <= 80) writeDishTitle(title, it) }
}

private fun writeDishTitle(title: MutableState<String>, value: String) {
    title.value = value
}
