/*
 * Builds the appearance part of the countdown editor inside a column: a ring-theme picker, a
 * button that expands more options, and, when expanded, format, timer, shrink, window, direction,
 * font, shadow and per-layer color controls. Most controls get a small callback object built from
 * the current countdown and raw, which writes a modified copy back through raw.updateCountdown.
 * The values shown all come from countdown, while layer and windowText are editor-only states.
 */
package com.albevia.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * options decides whether the extra controls are shown, layer is the index of the color layer
 * being edited (negative when none is chosen), and windowText holds the window field's text apart
 * from countdown.
 */
@Composable
internal fun ColumnScope.CountEditorColumn(
    options: MutableState<Boolean>,
    countdown: Countdown,
    layer: MutableIntState,
    raw: MutableState<String>,
    windowText: MutableState<String>
) {
    Text("Тема кольца", color = white, fontWeight = FontWeight.Medium)

    Row(
        Modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // A theme dot shows the theme's first color and is marked selected only when
        // countdown.colors equals the whole theme list element by element, so recoloring one layer
        // makes no theme show as chosen.
        ringThemes.forEachIndexed({ index: Int, t: List<Int> ->
            ColorDot(
                t[0],
                listOf("Лайм", "Лазурь", "Лаванда", "Коралл")[index],
                countdown.colors == t,
                CountEditorThemePick(
                    countdown,
                    t,
                    raw
                )
            )
        })
    }

    // remember keyed on options keeps one toggle instance across recompositions and builds a new
    // one only if a different state object is passed.
    TextButton(
        remember(options) {
            CountEditorOptionsToggle(
                options
            )
        }
    ) {
        with(CountEditorOptionsLabel(options)) { Content() }
    }

    if (options.value) {
        OptionMenu(
            "Формат",
            countdown.format.label,
            CountFormat.values().map(CountFormat::label),
            CountEditorFormatPick(
                countdown,
                raw
            )
        )

        Toggle(
            "Показать таймер",
            countdown.timer,
            CountEditorTimerToggle(
                countdown,
                raw
            )
        )

        Toggle(
            "Уменьшать кольцо",
            countdown.shrink,
            CountEditorShrinkToggle(
                countdown,
                raw
            )
        )

        // The window field appears only while shrinking is on; its text comes from windowText
        // rather than countdown.window, so typed digits that are not yet a valid window still stay
        // on screen.
        if (countdown.shrink) {

            OutlinedTextField(
                windowText.value,
                CountEditorWindowInput(
                    windowText,
                    countdown,
                    raw
                ),
                Modifier.fillMaxWidth(),
                label = { Text("Окно, дней") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )

        }

        Toggle(
            "По часовой стрелке",
            countdown.clockwise,
            CountEditorClockwiseToggle(
                countdown,
                raw
            )
        )

        // For example, font "serif" is at index 1 and shows "С засечками"; an unknown name gives
        // index -1, which getOrNull turns into null.
        run FontMenu@{
            val fonts =
                listOf("sans-serif", "serif", "monospace")

            // Unknown fonts fall back to the first entry
            OptionMenu(
                "Шрифт",
                listOf(
                    "Обычный",
                    "С засечками",
                    "Моноширинный"
                ).getOrNull(
                    fonts.indexOf(
                        countdown.font
                    )
                ) ?: "Обычный",
                listOf(
                    "Обычный",
                    "С засечками",
                    "Моноширинный"
                ),
                CountEditorFontPick(
                    countdown,
                    fonts,
                    raw
                )
            )
        }

        Toggle(
            "Тень цифр",
            countdown.shadow,
            CountEditorShadowToggle(
                countdown,
                raw
            )
        )

        val layers = listOf(
            "Дуга",
            "Контур",
            "Фон",
            "Цифры"
        )

        // The label names the layer at layer.intValue, so 2 shows "Фон", while a negative or
        // out-of-range index shows "Выбрать".
        OptionMenu(
            "Изменить цвет",
            layers.getOrNull(
                layer.intValue
            ) ?: "Выбрать",
            layers,
            remember(layer) {
                CountEditorLayerPick(
                    layer
                )
            }
        )

        // The color row appears only once a layer is chosen; layer.intValue then indexes
        // countdown.colors in the same order as the layers list.
        if (layer.intValue >= 0
        ) {

            Row(
                Modifier.horizontalScroll(
                    rememberScrollState()
                ),
                horizontalArrangement
                = Arrangement.Start
            ) {

                // Transparent is only offered for the background layer
                val palette =
                    listOf(
                        0xFFB5E882,
                        0xFF04A7CE,
                        0xFF214761,
                        0xFFB9A5F1,
                        0xFFEFA18D,
                        0xFF181C21,
                        0xFFFFFFFF
                    ).map(Long::toInt) +
                            if (layer.intValue == 2
                            ) listOf(
                                0
                            ) else emptyList<Int>()

                // Long::toInt keeps the low 32 bits, so 0xFFFFFFFF becomes -1; the name masks off
                // alpha, so 0xFFB5E882 shows as "#B5E882", and 0 is named transparent.
                palette.forEach { color ->
                    ColorDot(
                        color,
                        if (color == 0) "Прозрачный" else "#%06X".format(0xFFFFFF and color),
                        countdown.colors[layer.intValue] == color,
                        CountEditorColorPick(
                            countdown,
                            color,
                            layer,
                            raw
                        )
                    )
                }
            }
        }
    }
}
