/*
 * Builds the body of the empty-day card: a medium-weight title saying there are no entries yet,
 * then a muted hint on choosing a dish or adding a meal, and on logging any activity as
 * expenditure.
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

internal object EmptyDayText {
    /**
     * Empty-state body with a ColumnScope receiver, so its children stack vertically inside the
     * CardBox in EmptyDayCard.
     */
    val value: @Composable (ColumnScope.() -> Unit) = @androidx.compose.runtime.Composable {
        Text("Пока без записей", fontWeight = FontWeight.Medium)
        // The fixed 8dp gap keeps the title apart from the hint within the column.
        Spacer(Modifier.height(8.dp))
        Text(
            "Выбери блюдо в задаче «Еда» или добавь приём пищи здесь. Любую активность можно записать как расход.",
            color = muted,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
    }
}
