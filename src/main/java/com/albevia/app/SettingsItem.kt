package com.albevia.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reminders card of the settings list. permissions holds (notifications granted, exact alarms
 * granted), fixed at construction, so the rows only change when a new item is built.
 */
private class SettingsItem(
    private val permissions: Pair<Boolean, Boolean>,
    private val notificationSettings: () -> Unit,
    private val requestNotifications: () -> Unit,
    private val requestExact: () -> Unit,
    private val reminders: MutableState<Boolean>,
    private val prefs: android.content.SharedPreferences,
    private val onChanged: () -> Unit,
    private val context: Context,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(receiver: LazyItemScope) {
        CardBox {
            Label("НАПОМИНАНИЯ", cyan)
            Spacer(Modifier.height(15.dp))
            // onChanged runs only after both the state and the stored "reminders" flag hold the
            // new value.
            SettingToggle("Ежедневные сигналы", "По времени из твоего расписания", reminders.value, onChange = { value ->
                reminders.value = value
                prefs.edit().putBoolean("reminders", value).apply()
                onChanged()
            })
            HorizontalDivider(Modifier.padding(vertical = 16.dp), color = edge)
            // Once notifications are granted, a tap opens notification settings instead of asking
            // again.
            PermissionRow("01", "Уведомления", if (permissions.first) "Разрешены" else "Нужно разрешение", permissions.first, if (permissions.first) notificationSettings else requestNotifications)
            Spacer(Modifier.height(16.dp))
            // The exact-time row always calls requestExact, whether or not it is already granted.
            PermissionRow("02", "Точное время", if (permissions.second) "Разрешено" else "Возможны задержки", permissions.second, requestExact)
            Spacer(Modifier.height(18.dp))
            // Without notification permission this asks for it rather than sending a test.
            OutlineButton("Проверить уведомление", Modifier.fillMaxWidth(), onClick = {
                if (permissions.first) Reminders.test(context) else requestNotifications()
            })
            Spacer(Modifier.height(12.dp))
            Text("В уведомлении можно выполнить, пропустить или отложить задачу на 10 минут. На некоторых телефонах для своевременных сигналов нужно разрешить работу приложения в фоне в настройках батареи.", color = muted, fontSize = 11.sp, lineHeight = 17.sp)
        }
    }
}
