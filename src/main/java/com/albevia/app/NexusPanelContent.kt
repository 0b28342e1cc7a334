package com.albevia.app

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * An empty friendId means the own routine; friendName is only read while an id is set.
 */
internal class NexusPanelContent(
    private val sounds: SoundFx,
    private val expanded: MutableState<Boolean>,
    private val friendId: MutableState<String>,
    private val friendName: MutableState<String>,
    private val friends: MutableState<List<Pair<String, String>>>,
    private val sync: State<String>,
    private val resume: State<Int>,
    private val activity: ComponentActivity
) {
    @Composable
    fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ink),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                TextButton(
                    onClick = { expanded.value = true },
                    content = {
                        Text(if (friendId.value.isEmpty()) "Me" else friendName.value)
                    }
                )
                // Every choice closes the menu. "Me" stores an empty id, which is how the panel
                // tells that no friend is selected; the name is stored with the id so the header
                // needs no lookup in friends.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                    content = {
                        DropdownMenuItem(
                            text = { Text("Me") },
                            onClick = {
                                friendId.value = ""
                                friendName.value = ""
                                expanded.value = false
                            }
                        )
                        friends.value.forEach { (id, name) ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = {
                                    friendId.value = id
                                    friendName.value = name
                                    expanded.value = false
                                }
                            )
                        }
                    }
                )
            }
            // No friend selected: show the own routine
            if (friendId.value.isEmpty()) {
                // The sync status appears only for the own routine.
                Text(
                    text = sync.value,
                    modifier = Modifier.padding(start = 26.dp, bottom = 4.dp),
                    color = Color(0xFF91A395),
                    fontSize = 11.sp,
                )
                // weight(1f) gives this box all the height left below the selector and the sync
                // line.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Changes only when the host sets a new intent, so a later resume does not
                    // apply the same requested day again.
                    val resumeKey = remember(activity.intent) { resume.value }
                    // A missing or malformed "day" extra yields null
                    val day = runCatching { LocalDate.parse(activity.intent.getStringExtra("day")) }
                    // The three callbacks ask for the notification permission, open the exact-alarm
                    // settings and open the app's notification settings. The tab extras are read
                    // from the current intent, so a new one can switch the tab.
                    NexusApp(
                        sounds,
                        resume.value,
                        activity.intent.getBooleanExtra("subscriptions", false),
                        activity.intent.getStringExtra("countdownId"),
                        resumeKey to day.getOrNull(),
                        NotificationPermissionAction(activity),
                        ExactAlarmSettingsAction(this, activity),
                        NotificationSettingsAction(activity)
                    )
                }
            } else {
                // Only this branch provides LocalSounds; the own-routine branch passes sounds to
                // NexusApp directly instead. Text without its own colour reads white here too, as
                // under NexusApp's scaffold. "Me" in the menu returns to the own routine.
                CompositionLocalProvider(
                    LocalSounds provides sounds,
                    LocalContentColor provides White,
                ) {
                    FriendSchedule(activity, friendId.value, friendName.value)
                }
            }
        }
    }
}
