package com.albevia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

// Initial selected day: today in ISO format.
internal object SelectedDayStringInitializer : () -> MutableState<String> {
    /**
     * The date is read from the system clock in the default zone, per call.
     */
    override fun invoke(): MutableState<String> = mutableStateOf(LocalDate.now().toString())
}
