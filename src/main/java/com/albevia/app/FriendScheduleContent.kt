package com.albevia.app

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Runs FriendSchedule inside the captured column scope for the currently selected friend.
 */
internal class FriendScheduleContent(
    private val columnScope: ColumnScope,
    private val activity: ComponentActivity,
    private val friendIdState: MutableState<String>,
    private val friendNameState: MutableState<String>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Nothing to recompose when the inputs are unchanged
        if ((changed and 0xB) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -308272961,
                    changed,
                    -1,
                    "com.albevia.app.NexusPanel.create.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NexusPanel.kt:87)"
                )
            }
            // The id and name are read at call time, so changing the selected friend recomposes
            // this content with the new values.
            columnScope.FriendSchedule(
                activity,
                friendIdState.value,
                friendNameState.value,
                composer,
                64
            )
            // Closes the trace section opened above, and only while tracing is active.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
