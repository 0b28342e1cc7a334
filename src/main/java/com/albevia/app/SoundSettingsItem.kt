/*
 * Renders, as one lazy-list item, a settings card for interface sound and haptic feedback. The
 * caller owns the state objects for the sound switch, the volume and the haptics flag. The handler
 * objects built here receive those states together with prefs and sounds. Because sound.value is
 * read both to enable the slider and to tint the preview labels, flipping the switch recomposes
 * them.
 */
package com.albevia.app

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Настройки звука и отклика интерфейса. */
@Composable
internal fun LazyItemScope.SoundSettingsItem(
    sound: MutableState<Boolean>,
    sounds: SoundFx,
    prefs: SharedPreferences,
    volume: MutableFloatState,
    haptics: MutableState<Boolean>
) { CardBox { Label("ЗВУКОВАЯ АТМОСФЕРА", lime); Spacer(Modifier.height(15.dp)); SettingToggle("Звуки интерфейса", "От нажатия до нового уровня", sound.value, true, SoundToggleHandler(sounds, prefs, sound))
        Spacer(Modifier.height(12.dp))
        // The percent label truncates rather than rounds: a volume of 0.756 becomes 75.6, and
        // toInt then gives 75%.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) { Text("Громкость эффектов", color = muted, fontSize = 12.sp); Text("${(volume.floatValue*100).toInt()}%", color = lime, fontSize = 12.sp, fontFamily = FontFamily.Monospace) }
        // With no valueRange given, the slider spans 0 to 1, which matches the percent math above.
        // It is disabled while sounds are off, and the preview handler runs once a drag or tap
        // ends rather than on every value change.
        Slider(volume.floatValue, VolumeChangeHandler(prefs, volume), enabled = sound.value, onValueChangeFinished = SaveCueAction(sounds))
        Text("Сигнал напоминаний настраивается отдельно в системных настройках уведомлений. Беззвучный режим и «Не беспокоить» учитываются системой.", color = muted, fontSize = 10.sp, lineHeight = 16.sp)
        HorizontalDivider(Modifier.padding(vertical = 16.dp), color = edge)
        SettingToggle("Виброотклик", "Тактильный отклик при нажатиях", haptics.value, false, HapticsToggleHandler(prefs, haptics))
        Spacer(Modifier.height(20.dp)); Text("Прослушать эффекты", fontSize = 13.sp, fontWeight = FontWeight.Medium); Spacer(Modifier.height(12.dp))
        // Builds two fixed rows of three preview tiles, and weight(1f) gives each tile an equal
        // share of its row. Because padding follows soundClick, the whole tile including its
        // padding is the touch target, and clip precedes background so the fill takes the rounded
        // shape.
        listOf(listOf("Нажатие" to Cue.TAP, "Переход" to Cue.NAVIGATE, "Готово" to Cue.COMPLETE), listOf("Пропуск" to Cue.SKIP, "Уровень" to Cue.LEVEL, "Награда" to Cue.ACHIEVEMENT)).forEach { row -> Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), Arrangement.spacedBy(7.dp), Alignment.Top) { row.forEach { (s, cue) -> Box(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(panelLight).soundClick(cue) {}.padding(vertical = 13.dp), contentAlignment = Alignment.Center) { Text(s, color = if (sound.value) cyan else muted, fontSize = 11.sp) } } } } } }
