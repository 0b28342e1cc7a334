/*
 * Lets the user choose which countdown a newly placed home-screen widget shows. The activity reads
 * the widget id from its launch intent and lists stored countdowns, soonest end first, with a
 * button that opens an editor for a new one. Tapping a row, or saving the editor, binds that
 * countdown to the widget and closes the activity with RESULT_OK. Any other way out leaves the
 * cancelled result set at start.
 */
package com.albevia.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garlaren.together.R
import java.time.ZonedDateTime

/** Конфигурация виджета отсчёта: обычный экран приложения со списком готовых событий и формой создания. */
class CountdownWidgetSetup : ComponentActivity() {

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        setResult(RESULT_CANCELED)                 // пока не выбрали — виджет не создаётся
        // Without a valid widget id there is nothing to bind, so the activity closes with the
        // cancelled result.
        if (id == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return }

        // Both list taps and editor saves end here. Binding runs before the OK result is set and
        // the activity finishes.
        fun choose(appWidgetId: Int, c: Countdown) {
            CountdownWidget.bind(this, appWidgetId, c.id)
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
            finish()
        }

        setContent {
            val sfx = remember { SoundFx(this) }
            // The sound player lives as long as this composition and is released when the
            // composition is disposed.
            DisposableEffect(Unit) { onDispose { sfx.release() } }
            NexusTheme {
                CompositionLocalProvider(LocalSounds provides sfx) {
                    var adding by rememberSaveable { mutableStateOf(false) }
                    // The list is loaded and sorted once, with each end computed against the time
                    // of that first composition, so the order stays fixed while the screen is
                    // open.
                    val list = remember { Countdowns.all(this).sortedBy { it.view(ZonedDateTime.now()).end } }
                    LazyColumn(Modifier.fillMaxSize().background(Ink), contentPadding = PaddingValues(22.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        item {
                            Text(stringResource(R.string.cw_title), color = white,
                                fontSize = 24.sp, fontWeight = FontWeight.Bold)
                            Text(stringResource(R.string.cw_hint), color = muted, fontSize = 14.sp,
                                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp))
                        }
                        item { PrimaryButton("+  Новый отсчёт", Modifier.fillMaxWidth(),
                            onClick = { adding = true }) }
                        // Rows are keyed by countdown id, and LazyColumn requires these keys to be
                        // unique.
                        items(list, key = { it.id }) { c ->
                            OutlineButton(c.title, Modifier.fillMaxWidth(), onClick = { choose(id, c) })
                        }
                    }
                    if (adding) {
                        val draft = remember { Countdown() }
                        // The first callback only closes the editor. The second stores the
                        // countdown and then binds it.
                        CountEditor(draft, { adding = false }, { saved ->
                            Countdowns.save(this, saved); choose(id, saved)
                        })
                    }
                }
            }
        }
    }
}
