package com.albevia.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda

/**
 * Dropdown body: a fixed first item that clears the selection, then one item per friend pair of id
 * and display name, in list order.
 */
internal class FriendDropdownContent(
    private val friendIdState: MutableState<String>,
    private val expandedState: MutableState<Boolean>,
    private val friendsState: MutableState<List<Pair<String, String>>>,
    private val friendNameState: MutableState<String>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Nothing to recompose when the inputs are unchanged
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The trace start here and the trace end at the bottom must stay paired, both guarded
            // by the same check.
            if (isTraceInProgress()) {
                traceEventStart(
                    -346674796,
                    changed,
                    -1,
                    "com.albevia.app.NexusPanel.create.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NexusPanel.kt:77)"
                )
            }
            val text = `ComposableSingletons$NexusPanelKt`.`lambda-1`
            composer.startReplaceableGroup(-1592663950)
            var remembered = composer.rememberedValue()
            // The clear handler is built once and reused; it captures only the state holders,
            // which stay the same objects across recompositions.
            if (remembered == Composer.Companion.Empty) {
                remembered = ClearFriendSelection(friendIdState, expandedState)
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            DropdownMenuItem(text, onClick, null, null, null, false, null, null, null, composer, 54, 0x1F8)
            // Reading the list value here recomposes the menu when the list is replaced. An empty
            // list leaves only the clear item.
            val iterator = friendsState.value.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val first = next.component1()
                val second = next.component2()
                val itemText = composableLambda(
                    composer,
                    -1788003363,
                    true,
                    FriendMenuItemContent(second)
                )
                composer.startReplaceableGroup(-445210943)
                // The select handler is rebuilt when either the id or the name changes, so a
                // reused slot never selects a stale friend.
                val inputsChanged = composer.changed(first) or composer.changed(second)
                var onSelect = composer.rememberedValue()
                if (inputsChanged || onSelect === Composer.Companion.Empty) {
                    onSelect = SelectFriend(
                        first,
                        second,
                        friendIdState,
                        friendNameState,
                        expandedState
                    )
                    composer.updateRememberedValue(onSelect)
                }
                composer.endReplaceableGroup()
                DropdownMenuItem(
                    itemText,
                    onSelect as Function0<Unit>,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    6,
                    0x1F8
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
