/*
 * Holds a lazy-list item with a muted 10sp note stating that dishes and photos stay on the phone,
 * and that friends can see calorie totals for the last 370 days.
 */
package com.albevia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object FoodPrivacyNote {
    val value: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "Блюда и фото видны только тебе и сохраняются на телефоне. Друзьям доступна история итогов калорий за последние 370 дней.",
            color = muted,
            fontSize = 10.sp,
            lineHeight = 16.sp,
        )
    }
}
