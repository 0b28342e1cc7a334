package com.albevia.app

import androidx.compose.runtime.MutableState

class CaloriesChangeHandler(private val caloriesState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Stores raw text unparsed, so empty or non-numeric input stays as typed.
        caloriesState.value = value
    }
}
