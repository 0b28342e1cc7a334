/*
 * Builds the dish library intro as a ColumnScope composable. It shows a medium-weight title, an
 * 8dp gap, then a muted 13sp hint with a 20sp line height, so the lines stack inside whatever
 * column hosts it. It holds no state and takes no input.
 */
package com.albevia.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object DishLibraryIntro {
    /** Dish library intro, framed in a CardBox by DishLibraryIntroCard. */
    val value: @Composable (ColumnScope.() -> Unit) = {
        Text("Мои блюда", fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Text("Сохрани то, что ешь часто, — потом добавишь в пару касаний.", color = muted, fontSize = 13.sp, lineHeight = 20.sp)
    }
}
