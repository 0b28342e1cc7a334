/*
 * Renders one mission with a planned burn as a card in a lazy list. An instance is built over the
 * burn list and invoked with the item scope and an index. Tapping the card stores that mission in
 * burnMission, which FoodScreen watches to open the burn dialog.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
class MissionBurnItem(
    private val items: List<Mission>,
    private val burnMission: MutableState<Mission?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the lookup throws.
        val mission = items[index]
        // The click sits on the whole card, so any tap on the row opens the editor.
        CardBox(
            Modifier
                .soundClick(Cue.OPEN, onClick = { burnMission.value = mission }),
        ) {
            // 14dp padding and a 10dp gap separate the text column from the pill.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // weight(1f) gives this column whatever width the pill leaves free.
                Column(Modifier.weight(1f)) {
                    // Time and title of the mission whose planned burn this is.
                    Text(
                        text = "${Rules.time(mission.minute)} · ${mission.title}",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    // A null burn shows as 0. For example, 250 kcal on a pending mission reads
                    // "−250 ккал · учтётся после «Выполнено»", and only status "done" reads as
                    // counted.
                    Text(
                        text = "−${mission.burnCalories ?: 0} ккал · " + if (mission.status == "done") "учтено" else "учтётся после «Выполнено»",
                        color = Muted,
                        fontSize = 12.sp,
                    )
                }
                // The pill gets no click handler here, and the card's soundClick carries the
                // action.
                Pill("Расход", Coral)
            }
        }
    }
}
