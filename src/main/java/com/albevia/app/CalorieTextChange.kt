/*
 * Stores each calorie field edit unchanged in the shared text state; CalorieSaveAction parses it
 * later.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CalorieTextChange(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) = writeCalorieText(text, it)
}

private fun writeCalorieText(text: MutableState<String>, value: String) {
    text.value = value
}
