package com.albevia.app

data class NutritionTotal(
    val intake: Int,
    val burned: Int,
    val goal: Int?,
    val unknown: Int,
    val recorded: Int = 0
) {
    /**
     * Net can go negative, e.g. 1800 intake and 300 burned give 1500.
     */
    val net: Int get() = intake - burned
    // Разница с нормой имеет смысл только когда цель задана.
    val difference: Int? get() = goal?.let { net - it }

    // Минус пишется знаком «−» (U+2212), а не дефисом.
    val signedDifference: String? get() = difference?.let { if (it > 0) "+$it" else if (it >= 0) "0" else "−${-it}" }
}
