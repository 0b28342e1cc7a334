/*
 * Renders NutritionCard as a lazy-list item, handing it the stored nutrition total and onNutrition
 * callback unchanged.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class NutritionItem(private val nutrition: NutritionTotal, private val onNutrition: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        NutritionCard(nutrition, onNutrition)
    }
}
