/*
 * Builds the settings tab in Compose. SettingsScreen reads three switches and the volume from the
 * "settings" preferences into state, then passes that state, the prefs and the caller's callbacks
 * to the reminders, sound and schedule cards. Each toggle sets its state first and then stores the
 * matching key with apply(), so the screen redraws at once. SettingToggle and PermissionRow are
 * the shared row layouts the cards build on.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws the reminders card; permissions.first is read as the notification grant and
 * permissions.second as the exact-time grant, both fixed for the life of this instance.
 */
internal class RemindersSettingsItem(
    private val permissions: Pair<Boolean, Boolean>,
    private val notificationSettings: () -> Unit,
    private val requestNotifications: () -> Unit,
    private val requestExact: () -> Unit,
    private val reminders: MutableState<Boolean>,
    private val prefs: android.content.SharedPreferences,
    private val onChanged: () -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        CardBox {
            Label("НАПОМИНАНИЯ", cyan)
            Spacer(Modifier.height(15.dp))
            // Order matters: the state and the stored "reminders" key are both updated before
            // onChanged runs, so the callback sees the new value.
            SettingToggle("Ежедневные сигналы", "По времени из твоего расписания", reminders.value, onChange = { value ->
                reminders.value = value
                prefs.edit().putBoolean("reminders", value).apply()
                onChanged()
            })
            HorizontalDivider(Modifier.padding(vertical = 16.dp), color = edge)
            // Once notifications are granted the row opens notificationSettings; until then a tap
            // asks for the permission through requestNotifications.
            PermissionRow("01", "Уведомления", if (permissions.first) "Разрешены" else "Нужно разрешение", permissions.first, if (permissions.first) notificationSettings else requestNotifications)
            Spacer(Modifier.height(16.dp))
            // Unlike the row above, this one calls requestExact whether granted or not; only the
            // status text and its colour change.
            PermissionRow("02", "Точное время", if (permissions.second) "Разрешено" else "Возможны задержки", permissions.second, requestExact)
            Spacer(Modifier.height(18.dp))
            // Without notification permission the test does not send anything and asks for the
            // permission instead.
            OutlineButton("Проверить уведомление", Modifier.fillMaxWidth(), onClick = {
                if (permissions.first) Reminders.test(context) else requestNotifications()
            })
            Spacer(Modifier.height(12.dp))
            Text("В уведомлении можно выполнить, пропустить или отложить задачу на 10 минут. На некоторых телефонах для своевременных сигналов нужно разрешить работу приложения в фоне в настройках батареи.", color = muted, fontSize = 11.sp, lineHeight = 17.sp)
        }
    }
}

/*
 * The settings tab: the reminders card (RemindersSettingsItem), the sound card (SoundSettingsItem) and
 * the way into the schedule editor. The switches read the "settings" preferences again whenever
 * version changes.
 */
@Composable
fun SettingsScreen(version: Int, permissions: Pair<Boolean, Boolean>, requestNotifications: () -> Unit, requestExact: () -> Unit, notificationSettings: () -> Unit, onSchedule: () -> Unit, onChanged: () -> Unit) {
    val context = LocalContext.current
    val sounds = LocalSounds.current
    // Fetched once per entry of this screen into composition; the preferences object is not keyed
    // on version.
    val prefs = remember { context.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // Keyed on version: when it changes, each state below is rebuilt from prefs and any local
    // change is replaced. Missing keys fall back to their defaults, for example volume starts at
    // 0.65 and the switches start on.
    val reminders = remember(version) { mutableStateOf(prefs.getBoolean("reminders", true)) }
    val sound = remember(version) { mutableStateOf(prefs.getBoolean("sound", true)) }
    val volume = remember(version) { mutableFloatStateOf(prefs.getFloat("volume", .65f)) }
    val haptics = remember(version) { mutableStateOf(prefs.getBoolean("haptics", true)) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(22.dp)) {
        item { Heading("Настройки", "Напоминания, звук и расписание") }
        // A fresh RemindersSettingsItem is built each time this item composes and invoked at once;
        // it keeps no state, only the references passed in.
        item { RemindersSettingsItem(permissions, notificationSettings, requestNotifications, requestExact, reminders, prefs, onChanged, context)() }
        item { SoundSettingsItem(sound, sounds, prefs, volume, haptics) }
        // onSchedule goes straight to the button, so this card writes nothing to prefs.
        item { CardBox { Label("РАСПИСАНИЕ", Gold); Spacer(Modifier.height(12.dp)); Text("Время, категории и опыт каждой задачи дня.", color = Muted, fontSize = 12.sp); Spacer(Modifier.height(14.dp)); OutlineButton("Изменить расписание", Modifier.fillMaxWidth(), Cue.OPEN, onSchedule) } }
    }
}

// silent: the handler plays its own cue (the sound switch does); otherwise the switch plays ON/OFF.
@Composable
fun SettingToggle(title: String, subtitle: String, checked: Boolean, silent: Boolean = false, onChange: (Boolean) -> Unit) {
    val sounds = LocalSounds.current
    // Both the row click and the Switch go through change, so either path plays the same cue and
    // reaches onChange once per tap.
    val change = { value: Boolean -> if (!silent) sounds.play(if (value) Cue.ON else Cue.OFF); onChange(value) }
    // The row sends the opposite of checked, the value the switch would take; with checked = true
    // a tap sends false.
    Row(Modifier.fillMaxWidth().clickable { change(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium); Text(subtitle, Modifier.padding(top = 3.dp), color = Muted, fontSize = 11.sp) }
        Switch(checked, change, colors = SwitchDefaults.colors(checkedThumbColor = Ink, checkedTrackColor = Lime, uncheckedTrackColor = PanelLight, uncheckedBorderColor = Edge))
    }
}

// A numbered row; the status reads Lime when granted, Gold when something is still needed.
@Composable
fun PermissionRow(number: String, title: String, status: String, granted: Boolean, onClick: () -> Unit) = Row(Modifier.fillMaxWidth().soundClick(Cue.OPEN, onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(number, color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
    Spacer(Modifier.width(14.dp))
    Text(title, Modifier.weight(1f), fontSize = 14.sp)
    Text(status, color = if (granted) Lime else Gold, fontSize = 12.sp)
}
