/*
 * Defines the dark colour palette, the Material theme built from it, and small shared composables
 * used across the screens. NexusTheme feeds the palette into a dark colour scheme, and most
 * widgets also use the palette colours directly. soundClick, PrimaryButton, OutlineButton and
 * IconTap all read the sound engine from LocalSounds and play a cue before calling the handler, so
 * every screen using them must sit under a provider for LocalSounds. categoryColor and
 * categoryIcon map the same category strings to an accent colour and an icon. OrbitGraphic draws
 * an animated progress ring, and AppBar and ScheduleTabs form the top navigation.
 */
package com.albevia.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import com.garlaren.together.R
import java.util.Locale

/**
 * Capitalised palette: NexusTheme maps these into the Material scheme, and the widgets below also
 * pass them explicitly as text, fill and border colours.
 */
val Ink = Color(0xFF111416); val Panel = Color(0xFF1B2827); val PanelLight = Color(0xFF243632)
val Edge = Color(0xFF35453B); val Lime = Color(0xFFB5E882); val Cyan = Color(0xFFA3C7AA); val Muted = Color(0xFF9CA69C)
val White = Color(0xFFF2F5EE); val Coral = Color(0xFFED9A9E); val Gold = Color(0xFFE4C18A)
// Lowercase names of the same colours; their JVM getters are renamed so they don't clash with the capitalised ones.
@get:JvmName("inkColour") val ink = Ink; @get:JvmName("panelColour") val panel = Panel; @get:JvmName("panelLightColour") val panelLight = PanelLight; @get:JvmName("edgeColour") val edge = Edge; @get:JvmName("limeColour") val lime = Lime; @get:JvmName("cyanColour") val cyan = Cyan; @get:JvmName("mutedColour") val muted = Muted; @get:JvmName("whiteColour") val white = White; @get:JvmName("coralColour") val coral = Coral
// Russian: locale used for every date and weekday name on these screens.
val ghost = Muted.copy(alpha = .55f); val Russian: Locale = Locale.forLanguageTag("ru-RU"); @get:JvmName("russianLocale") val russian = Russian
/** No default: screens built without a sound engine fail fast. */
val LocalSounds = staticCompositionLocalOf<SoundFx> {
    // This runs the first time LocalSounds.current is read with no provider above it, so the
    // sound-playing widgets below throw during composition.
    error("Sound engine is required")
}
/**
 * Shared 24dp corner shape; CardBox clips to it.
 */
val Round = RoundedCornerShape(24.dp)

/**
 * Material components inside get Lime as primary with Ink content on it, Coral for errors and Edge
 * for outlines, unless a widget overrides its colours as the buttons below do.
 */
@Composable fun NexusTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = darkColorScheme(primary = Lime, onPrimary = Ink, secondary = Cyan, background = Ink, onBackground = White, surface = Panel, onSurface = White, surfaceVariant = PanelLight, onSurfaceVariant = Muted, error = Coral, outline = Edge), content = content)

// Plays the cue sound, then runs the click handler.
@Composable fun Modifier.soundClick(cue: Cue = Cue.TAP, enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // Both locals are read here, during composition, because CompositionLocal.current cannot be
    // read inside the click lambda, which runs outside composition.
    val fx = LocalSounds.current; val view = LocalView.current
    // With enabled = false the click is ignored, so neither the cue nor the handler runs.
    return clickable(enabled = enabled) { fx.play(cue, view); onClick() }
}
@Composable fun Label(text: String, color: Color = Muted, modifier: Modifier = Modifier) = Text(text, modifier, color = color, fontSize = 10.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Default, letterSpacing = 0.3.sp)
/**
 * The text column takes weight(1f), so the optional trailing content keeps its own width at the
 * right edge; the subtitle row is added only when subtitle is non-null.
 */
@Composable fun Heading(title: String, subtitle: String? = null, trailing: (@Composable () -> Unit)? = null) { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(title, color = White, fontSize = 23.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.6).sp); if (subtitle != null) Text(subtitle, Modifier.padding(top = 5.dp), color = Muted, fontSize = 12.sp) }; trailing?.invoke() } }
/**
 * The same colour is used three ways: 10% alpha fill, 12% alpha border and full-strength text.
 */
@Composable fun Pill(text: String, color: Color = Lime) { val shape = RoundedCornerShape(8.dp); Box(Modifier.clip(shape).background(color.copy(alpha = .10f)).border(1.dp, color.copy(alpha = .12f), shape).padding(horizontal = 9.dp, vertical = 5.dp)) { Text(text, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default) } }
/**
 * When enabled is false, Button does not call onClick, so no sound plays either; heightIn keeps
 * the button at least 48dp tall.
 */
@Composable fun PrimaryButton(text: String, modifier: Modifier = Modifier, cue: Cue = Cue.TAP, enabled: Boolean = true, onClick: () -> Unit) { val fx = LocalSounds.current; val view = LocalView.current; Button(onClick = { fx.play(cue, view); onClick() }, modifier = modifier.heightIn(min = 48.dp), enabled = enabled, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Lime, contentColor = Ink), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) { Text(text, fontSize = 14.sp, fontWeight = FontWeight.Bold) } }
/**
 * This has no enabled parameter, so the button is always clickable and always plays its cue.
 */
@Composable fun OutlineButton(text: String, modifier: Modifier = Modifier, cue: Cue = Cue.TAP, onClick: () -> Unit) { val fx = LocalSounds.current; val view = LocalView.current; OutlinedButton(onClick = { fx.play(cue, view); onClick() }, modifier = modifier.heightIn(min = 48.dp), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = White), border = BorderStroke(1.dp, Edge)) { Text(text, fontSize = 13.sp) } }
/**
 * The 44dp touch target wraps a 21dp icon.
 */
@Composable fun IconTap(icon: ImageVector, description: String, cue: Cue = Cue.TAP, tint: Color = Muted, onClick: () -> Unit) { val fx = LocalSounds.current; val view = LocalView.current; IconButton(onClick = { fx.play(cue, view); onClick() }, modifier = Modifier.size(44.dp)) { Icon(icon, description, Modifier.size(21.dp), tint = tint) } }
@Composable fun Metric(value: String, label: String, color: Color = White, modifier: Modifier = Modifier) = Column(modifier) { Text(value, color = color, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.6).sp); Spacer(Modifier.height(5.dp)); Text(label, color = Muted, fontSize = 11.sp) }
/**
 * The clip comes before the background, so the Panel fill gets the rounded corners; the padding
 * then insets the content by 20dp.
 */
@Composable fun CardBox(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = Column(modifier.fillMaxWidth().clip(Round).background(Panel).padding(20.dp)) { content() }

/**
 * Matching is on the exact string, so any other category, including one that differs only by case
 * or spaces, gets Coral. For example "Питание" gives Gold and "питание" gives Coral.
 */
fun categoryColor(category: String) = when (category) { "Тело" -> Cyan; "Уход" -> Color(0xFF91C4FD); "Режим" -> Lime; "Фокус" -> Color(0xFFB7A2F0); "Питание" -> Gold; else -> Coral }
/**
 * Uses the same keys as categoryColor, so a category with a known colour also has a known icon;
 * anything else gets playArrow.
 */
fun categoryIcon(category: String) = when (category) { "Тело" -> FaIcons.favorite; "Уход" -> FaIcons.star; "Режим" -> FaIcons.dateRange; "Фокус" -> FaIcons.build; "Питание" -> FaIcons.shoppingCart; else -> FaIcons.playArrow }

/**
 * progress is treated as a fraction of a full turn: 0.25 sweeps 90°, and 1.0 closes the ring. done
 * and total are only printed and are not used to compute the arc.
 */
@Composable fun OrbitGraphic(progress: Float, done: Int, total: Int, modifier: Modifier = Modifier) {
    // Each change of progress animates from the current value instead of jumping.
    val animated by animateFloatAsState(progress, label = "mission progress")
    Box(modifier.size(116.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // Both arcs are inset by 8dp on every side. In the 116dp box the arc bounds are 100dp
            // square at offset 8dp, so the 6dp stroke, which extends 3dp either side of the path,
            // stays inside the canvas.
            val stroke = 8.dp.toPx(); val sizeValue = Size(size.width - stroke * 2, size.height - stroke * 2)
            // The full grey track starts at -90°, which is the top, and sweeps clockwise.
            drawArc(Edge, -90f, 360f, false, Offset(stroke, stroke), sizeValue, style = Stroke(6.dp.toPx(), cap = StrokeCap.Round))
            // The progress arc is drawn after the track with the same geometry, so it paints over
            // it.
            drawArc(Lime, -90f, 360f * animated, false, Offset(stroke, stroke), sizeValue, style = Stroke(6.dp.toPx(), cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) { Row(verticalAlignment = Alignment.Bottom) { Text(done.toString(), color = White, fontSize = 38.sp, fontWeight = FontWeight.Light); Text(" / $total", Modifier.padding(bottom = 8.dp), color = Muted, fontSize = 14.sp) }; Label("ЗАДАЧ", color = Muted) }
    }
}

/**
 * %02d pads the level to two digits: 7 shows "LVL 07" and 123 shows "LVL 123". The logo has a null
 * content description, so screen readers skip it.
 */
@Composable fun AppBar(level: Int, onSchedule: () -> Unit) = Row(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.logo), null, Modifier.size(34.dp).clip(RoundedCornerShape(11.dp))); Spacer(Modifier.width(10.dp)); Text("График дня", color = White, fontSize = 20.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.sp); Spacer(Modifier.weight(1f)); IconTap(FaIcons.edit, "Редактировать расписание", Cue.OPEN, onClick = onSchedule); Pill(String.format("LVL %02d", level)) }

/**
 * tab holds a tab id, not a position, and the selected tab is the one whose id equals it.
 */
@Composable fun ScheduleTabs(tab: Int, onTab: (Int) -> Unit) {
    // The ids do not follow display order: tapping "Еда" sends 4 and tapping "Статистика" sends 1.
    val tabs = listOf(0 to "День", 4 to "Еда", 5 to "Подписки", 6 to "Отсчёты", 1 to "Статистика", 2 to "Прогресс", 3 to "Настройки")
    // Every tab tap plays the NAVIGATE cue and then reports the tab's id. Unselected tabs still
    // draw a transparent 3dp bar, so all tabs keep the same height.
    Row(Modifier.fillMaxWidth().background(Ink).horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.Top) { tabs.forEach { (value, text) -> Column(Modifier.clip(RoundedCornerShape(10.dp)).soundClick(cue = Cue.NAVIGATE) { onTab(value) }.padding(horizontal = 13.dp, vertical = 9.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text(text, color = if (tab == value) Lime else Muted, fontSize = 12.sp, fontWeight = if (tab == value) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1); Spacer(Modifier.height(9.dp)); Box(Modifier.height(3.dp).width(26.dp).clip(RoundedCornerShape(3.dp)).background(if (tab == value) Lime else Color.Transparent)) } } }
}
