/*
 * Stores a sound choice for each event in shared preferences under "sound:" plus the event name,
 * defaulting to "original". It turns that choice into a raw resource id, a display label or a
 * notification channel. A channel's sound cannot be changed once it is created, so each event and
 * choice pair gets its own channel id from SoundCatalog. ensureChannel builds that channel on
 * demand and copies importance, vibration, lock-screen visibility and badge settings from the
 * channel of the previous choice. Player previews sounds and keeps at most one MediaPlayer alive
 * at a time.
 */
package com.garlaren.together;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Per-event sound choices and the notification channels that carry them. */
public final class SoundSettings {

    private SoundSettings() {}

    public static String selected(Context c, String event) {
        return SoundCatalog.validChoice(TogetherService.preferences(c)
                .getString("sound:" + event, "original"));
    }

    public static String label(Context c, String event) {
        return SoundCatalog.NAMES[SoundCatalog.choiceIndex(selected(c, event))];
    }

    /**
     * Returns 0 when the catalog gives an empty raw name for this event and choice. Otherwise it
     * looks the name up as a raw resource of this package at run time, and getIdentifier also
     * yields 0 if no such resource exists.
     */
    public static int resource(Context c, String event, String choice) {
        String raw = SoundCatalog.raw(event, choice);
        return raw.isEmpty() ? 0
                : c.getResources().getIdentifier(raw, "raw", c.getPackageName());
    }

    /**
     * Lets callers keep their own default: "original" returns the caller's id unchanged, and any
     * other choice returns the catalog resource, which may be 0.
     */
    public static int resolvedResource(Context c, String event, int original) {
        String selected = selected(c, event);
        return selected.equals("original") ? original
                : resource(c, event, selected);
    }

    public static void choose(Context c, String event, String choice) {
        // Events outside the catalog are ignored, so no preference or channel is written for them.
        if (SoundCatalog.eventIndex(event) < 0) return;
        // The previous choice must be read before the new one is saved, because ensureChannel
        // copies the user's settings from the channel belonging to that previous choice.
        String old = selected(c, event);
        TogetherService.preferences(c).edit()
                .putString("sound:" + event, SoundCatalog.validChoice(choice)).apply();
        if (isChannel(event)) ensureChannel(c, event, old);
    }

    private static boolean isChannel(String event) {
        return event.startsWith("checkers_") || event.equals("notification")
                || event.equals("voice")
                || event.equals("call")
                || event.equals("reminder");
    }

    /** Returns the channel id for the event's selected sound, creating the channel if needed. */
    public static String channel(Context c, String event) {
        // Passing null means there is no previous choice to copy from. The only source left is the
        // _v1 id fallback, and that applies only to events without a message badge.
        ensureChannel(c, event, null);
        return SoundCatalog.channelId(event, selected(c, event));
    }

    /** Creates a sound-specific channel, carrying over the user's settings from the previous channel. */
    private static void ensureChannel(Context c, String event, String oldSelected) {
        NotificationManager manager = c.getSystemService(NotificationManager.class);
        String selected = selected(c, event);
        String id = SoundCatalog.channelId(event, selected);
        // An existing channel is returned early, so settings the user changed in the system are
        // not overwritten.
        if (manager.getNotificationChannel(id) != null) return;
        NotificationChannel old = oldSelected == null ? null
                : manager.getNotificationChannel(SoundCatalog.channelId(event, oldSelected));
        // For an id containing _v2, this looks up the same id with _v1 in its place. An id without
        // _v2 comes back unchanged and is already known to be missing.
        if (old == null && !SoundCatalog.messageBadge(event)) {
            old = manager.getNotificationChannel(id.replace("_v2", "_v1"));
        }

        // An event outside the catalog gets the generic title instead of indexing TITLES with -1.
        int i = SoundCatalog.eventIndex(event);
        NotificationChannel channel = new NotificationChannel(id,
                i < 0 ? "Уведомления" : SoundCatalog.TITLES[i],
                old == null ? NotificationManager.IMPORTANCE_HIGH : old.getImportance());
        channel.setDescription("Выбранный звук: " + label(c, event));
        String raw = SoundCatalog.raw(event, selected);
        // An empty raw name gives a null sound, so the channel plays no sound.
        Uri sound = raw.isEmpty() ? null : Uri.parse(
                "android.resource://" + c.getPackageName() + "/raw/" + raw);
        channel.setSound(sound, new AudioAttributes.Builder()
                .setUsage(event.equals("call")
                        ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE
                        : AudioAttributes.USAGE_NOTIFICATION)
                .build());
        // Without a previous channel, the defaults are high importance and vibration on. The
        // pattern is 0, 100, 70, 100 ms: no delay, then two 100 ms pulses 70 ms apart.
        channel.enableVibration(old == null || old.shouldVibrate());
        channel.setVibrationPattern(old == null
                ? new long[] {0, 100, 70, 100}
                : old.getVibrationPattern());
        if (old != null) channel.setLockscreenVisibility(old.getLockscreenVisibility());
        channel.setShowBadge(SoundCatalog.messageBadge(event)
                && (old == null || old.canShowBadge()));
        manager.createNotificationChannel(channel);
    }

    /** Plays short sound previews, stopping each after at most five seconds. */
    public static final class Player {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Listeners compare their player against this field, so callbacks from a replaced or
         * stopped player do nothing.
         */
        private MediaPlayer active;

        public Player(Context c) {
            context = c.getApplicationContext();
        }

        public void play(String event, String choice, float volume) {
            playResource(resource(context, event, choice), volume);
        }

        public void playResource(int rawResource, float volume) {
            // Stopping first releases any earlier preview and clears its timeout, so a resource of
            // 0 still silences whatever was playing.
            stop();
            if (rawResource == 0) return;
            MediaPlayer mp = new MediaPlayer();
            active = mp;
            try {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                mp.setDataSource(context, Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + rawResource));
                mp.setVolume(volume, volume);
                // Playback starts only after asynchronous preparation finishes, and only if this
                // player is still the active one.
                mp.setOnPreparedListener(p -> { if (active == p) p.start(); });
                mp.setOnCompletionListener(p -> { if (active == p) stop(); });
                mp.setOnErrorListener((p, what, extra) -> { if (active == p) stop(); return true; });
                mp.prepareAsync();
                // stop() removes this timeout through removeCallbacksAndMessages(null), which also
                // drops every other message posted on this handler.
                handler.postDelayed(() -> { if (active == mp) stop(); }, 5_000L);
            } catch (Exception ignored) {
                // A setup failure releases the partly configured player.
                stop();
            }
        }

        public void stop() {
            handler.removeCallbacksAndMessages(null);
            MediaPlayer current = active;
            // Clearing active before release makes any pending listener of this player treat it as
            // replaced.
            active = null;
            if (current != null) {
                try {
                    // stop() can throw when playback never began, so the exception is swallowed
                    // and release still runs.
                    current.stop();
                } catch (Exception ignored) {
                }
                current.release();
            }
        }
    }
}
