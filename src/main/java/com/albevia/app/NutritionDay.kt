/*
 * Pairs a calendar date with the nutrition totals calculated for it.
 */
package com.albevia.app

import java.time.LocalDate

data class NutritionDay(val day: LocalDate, val total: NutritionTotal)
