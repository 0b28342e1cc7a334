/*
 * Plays short UI and notification sounds, with optional haptics, based on the shared settings
 * prefs. SoundFx preloads per-cue clips and every selectable schedule sound into one SoundPool and
 * plays only clips whose load has finished. The companion plays a single notification sound with
 * MediaPlayer and reports when it is done. release() ends the pool, so call it when the owner is
 * destroyed.
 */
package com.albevia.app

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import com.garlaren.together.R
import com.garlaren.together.SoundCatalog
import com.garlaren.together.SoundSettings

class SoundFx(private val context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val pool =
        android.media.SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
    /**
     * Loads finish asynchronously and the listener fires off the caller's thread, so it records
     * successful IDs here and play skips anything not yet loaded.
     */
    private val ready = java.util.Collections.synchronizedSet(mutableSetOf<Int>())
    private val choices = mutableMapOf<String, Int>()

    init {
        pool.setOnLoadCompleteListener { _, id, status ->
            if (status == 0) ready.add(id)
        }
        // Preloads each catalog choice except original and silent, keyed by its catalog ID.
        SoundCatalog.IDS.filterNot { it == "original" || it == "silent" }.forEach {
            choices[it] =
                pool.load(context, SoundSettings.resource(context, "schedule", it), 1)
        }
    }

    /**
     * The zip pairs resources with Cue values by position and stops at the shorter list, so the
     * order here must match Cue's declaration order.
     */
    private val sounds =
        listOf(
                R.raw.tap, R.raw.navigate, R.raw.open_panel, R.raw.close_panel,
                R.raw.complete, R.raw.skip, R.raw.undo, R.raw.save,
                R.raw.toggle_on, R.raw.toggle_off, R.raw.level_up,
                R.raw.achievement, R.raw.snooze, R.raw.error
            )
            .zip(Cue.values())
            .associate { (resource, cue) -> cue to pool.load(context, resource, 1) }

    fun play(cue: Cue = Cue.TAP, view: View? = null) {
        if (prefs.getBoolean("haptics", true) && view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        }
        if (!prefs.getBoolean("sound", true)) return
        val id = SoundSettings.selected(context, "schedule")
        // With original, each cue keeps its own clip; any other choice plays the same clip for
        // every cue, and silent finds no entry, so nothing plays.
        val sound = if (id == "original") sounds[cue] else choices[id]
        sound ?: return
        val value = prefs.getFloat("volume", .65f)
        if (sound in ready) pool.play(sound, value, value, 1, 0, 1f)
    }

    fun release() = pool.release()

    companion object {
        // Calls finished exactly once, either right away when sound is off or no resource
        // resolves, or after playback ends, fails, throws or times out.
        fun notificationAction(context: Context, fallback: Int, finished: () -> Unit) {
            val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("sound", true)) return finished()
            val sound = SoundSettings.resolvedResource(context, "schedule", fallback)
            if (sound == 0) return finished()
            val player = android.media.MediaPlayer()
            val closed = java.util.concurrent.atomic.AtomicBoolean(false)
            fun stop() {
                // Completion, error and the timeout can all fire, so the flag lets only the first
                // release the player and call finished.
                if (closed.compareAndSet(false, true)) {
                    player.release()
                    finished()
                }
            }
            try {
                player.setAudioAttributes(
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                player.setDataSource(context, android.net.Uri.parse("android.resource://${context.packageName}/$sound"))
                val volume = prefs.getFloat("volume", .65f)
                player.setVolume(volume, volume)
                player.setOnCompletionListener { stop() }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                player.setOnErrorListener { _, _, _ -> stop(); true }
                player.setOnPreparedListener { it.start() }
                player.prepareAsync()
                // Caps playback at three seconds, so finished is called even if a clip is long or
                // preparation stalls.
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(::stop, 3_000)
            } catch (_: Exception) {
                stop()
            }
        }
    }
}
