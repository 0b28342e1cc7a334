/*
 * Draws the card for one list index: it takes the subscription at that index, works out its next
 * payment date from today, and shows a label, the name, the date with the time from Rules.time,
 * and the frequency text. The two buttons edit or delete nothing themselves; they only write this
 * subscription's id into the shared editingId or deletingId state.
 */
package com.albevia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

internal class SubscriptionItemContent(
    private val items: List<Subscription>,
    private val today: LocalDate,
    private val editingId: MutableState<String?>,
    private val deletingId: MutableState<String?>,
) {
    @Composable
    fun Content(index: Int) {
        val subscription = items[index]
        // The label and its color both come from comparing due with today: a due date equal to
        // today gets the Lime label, and any other date gets the Cyan one.
        val due = subscription.dueFrom(today)
        CardBox {
            Label(if (due == today) "ОПЛАТА СЕГОДНЯ" else "БЛИЖАЙШАЯ ОПЛАТА",
                if (due == today) Lime else Cyan)
            Spacer(Modifier.height(8.dp))
            Text(subscription.name, color = White, fontSize = 20.sp)
            Text("${due.format(paymentDate)} · ${Rules.time(subscription.minute)}",
                color = Lime, fontSize = 15.sp)
            Text(frequency(subscription.yearly),
                color = Muted, fontSize = 13.sp)
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each click overwrites the shared state, so a newer click on another card
                // replaces any earlier id.
                TextButton(onClick = { editingId.value = subscription.id }) {
                    Text("Изменить", color = Cyan)
                }
                TextButton(onClick = { deletingId.value = subscription.id }) {
                    Text("Удалить", color = Muted)
                }
            }
        }
    }
}
