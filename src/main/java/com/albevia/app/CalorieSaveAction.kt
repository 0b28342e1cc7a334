/*
 * Parses the current calorie text with Nutrition.parseCalories and hands the result, which may be
 * null, to onSave when invoked.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class CalorieSaveAction(
    private val onSave: (Int?) -> Unit,
    private val text: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(Nutrition.parseCalories(readCalorieText(text)))
    }
}

private fun readCalorieText(text: MutableState<String>): String = text.value
