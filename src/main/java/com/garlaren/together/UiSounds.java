/*
 * Loads button sounds ("ui_" names) and catalogue tones ("tone_" names) into one `SoundPool` keyed
 * by name. `play` honours the `uiSounds` preference, then the user's choice for the "buttons"
 * category, and only plays the named sound when "original" is chosen.
 */
package com.garlaren.together;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

final class UiSounds {
    final MainActivity activity;
    final SoundPool pool;
    final HashMap<String, Integer> ids = new HashMap<>();

    UiSounds(MainActivity context) {
        activity = context;
        pool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (String name : new String[]{"tap", "chat", "audio", "settings"})
            ids.put(name, pool.load(activity, context.getResources().getIdentifier(
                    "ui_" + name, "raw", context.getPackageName()), 1));
        loadChoices();
    }

    /**
     * The sound setting defaults to on when never saved.
     */
    void play(String name) {
        if (!activity.prefs.getBoolean("uiSounds", true)) return;
        if (playSelected("buttons", .85f)) return;
        Integer id = ids.get(name);
        // Both channels at .85, priority 1, no loop, normal rate; unknown names play nothing.
        if (id != null) pool.play(id, .85f, .85f, 1, 0, 1);
    }

    /**
     * Returns true when the selection is handled here, by a tone or by silence, and false for
     * "original" so the caller plays its own sound.
     */
    boolean playSelected(String category, float volume) {
        String id = SoundSettings.selected(activity, category);
        if (id.equals("original")) return false;
        if (!id.equals("silent")) {
            Integer sound = ids.get("tone_" + id);
            if (sound != null) pool.play(sound, volume, volume, 1, 0, 1);
        }
        return true;
    }

    void loadChoices() {
        for (String id : SoundCatalog.IDS) {
            // "original" and "silent" have no sound file to load.
            if (id.equals("original") || id.equals("silent")) continue;
            String name = "tone_" + id;
            ids.put(name, pool.load(activity,
                    activity.getResources().getIdentifier(name, "raw",
                            activity.getPackageName()), 1));
        }
    }

    void release() { pool.release(); }
}
