/*
 * Writes every edited calories string straight into the shared state, with no filtering or
 * parsing.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CaloriesChangeHandler(
    private val calories: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        calories.value = it
    }
}
