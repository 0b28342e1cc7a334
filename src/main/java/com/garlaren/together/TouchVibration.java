/*
 * Vibrates once for 1.5 seconds at default amplitude and reports false when there is no vibrator.
 * On API 33 and later the vibration is tagged as a communication request. Older versions tag it
 * with audio attributes instead: voice-communication signalling from API 31, notification below
 * that.
 */
package com.garlaren.together;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Plays a fixed-length vibration with attributes chosen by Android version. */
final class TouchVibration {

    static final long DURATION_MS = 1_500;

    static AudioAttributes legacyAttributes() {
        int usage = Build.VERSION.SDK_INT >= 31
                ? AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING
                : AudioAttributes.USAGE_NOTIFICATION;
        return new AudioAttributes.Builder().setUsage(usage).build();
    }

    static VibrationAttributes attributes() {
        return new VibrationAttributes.Builder()
                .setUsage(VibrationAttributes.USAGE_COMMUNICATION_REQUEST)
                .build();
    }

    static boolean play(Context context) {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator == null || !vibrator.hasVibrator()) return false;

        VibrationEffect effect = VibrationEffect.createOneShot(
                DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE);
        // The vibrate overload that takes VibrationAttributes exists from API 33, so older
        // versions use the AudioAttributes overload.
        if (Build.VERSION.SDK_INT >= 33) {
            vibrator.vibrate(effect, attributes());
        } else {
            vibrator.vibrate(effect, legacyAttributes());
        }
        return true;
    }
}
