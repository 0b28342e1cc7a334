/*
 * Swaps the bottom navigation bar between the regular tab buttons and in-call buttons, and takes
 * over the phone's audio mode and speaker routing for the length of a call. update is the entry
 * point: a change in the call flag either saves the current audio mode and speaker state and
 * builds the call buttons, or runs releaseRoute and then restore to put both back. toggleSpeaker
 * flips output between speaker and earpiece, using communication devices on API 31 and later and
 * the speakerphone flag below that. close releases the audio route but leaves the buttons alone.
 */
package com.garlaren.together;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

final class CallControls {
    final MainActivity a;
    final AudioManager audio;
    IconButton mic;
    IconButton output;
    IconButton camera;
    IconButton flip;
    IconButton hangup;
    /**
     * True while the call buttons are in place; update rebuilds the bar only when the incoming
     * call flag differs from this.
     */
    boolean active;
    boolean speaker;
    /**
     * Captured when a call starts and written back by releaseRoute when it ends.
     */
    int previousMode;
    boolean previousSpeaker;

    CallControls(MainActivity owner) {
        a = owner;
        audio = (AudioManager) owner.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Can be called repeatedly with the same flags: the setup or teardown runs once per
     * transition, while the button highlights are refreshed on every call during a call.
     */
    void update(boolean call, boolean micMuted, boolean cam) {
        if (call != active) {
            active = call;
            if (call) {
                previousMode = audio.getMode();
                previousSpeaker = audio.isSpeakerphoneOn();
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Starts from the speakerphone flag; on API 31+ a known communication device
                // overrides it, so any device other than the built-in speaker reads as false, and
                // a null device keeps the flag.
                speaker = previousSpeaker;
                if (Build.VERSION.SDK_INT >= 31) {
                    android.media.AudioDeviceInfo current = audio.getCommunicationDevice();
                    if (current != null) speaker = current.getType() == android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
                }
                a.nav.removeAllViews();
                hangup = add("hangup", "Завершить звонок", "hangup");
                mic = add("audio", "Выключить микрофон", "mic");
                // Has no call action; its click is wired below to toggle the route locally.
                output = add("speaker", "Включить громкую связь", null);
                camera = add("video", "Выключить камеру", "camera");
                flip = add("flip_camera", "Переключить камеру", "flip");
                hangup.setBackground(a.bg(0xffb8454d, 22));
                hangup.setTextColor(0xffffffff);
                output.setOnClickListener(v -> toggleSpeaker());
                // Jumps to page 2 only while the activity is visible, so a call arriving in the
                // background does not switch pages.
                if (a.visible && a.page != 2) a.showPage(2);
                a.nav.setVisibility(View.VISIBLE);
            } else {
                releaseRoute();
                restore();
            }
        }
        // Also runs right after the buttons are built, so they get their colours and labels at
        // once.
        if (active) {
            mark(mic, !micMuted, micMuted ? "Включить микрофон" : "Выключить микрофон");
            mark(camera, cam, cam ? "Выключить камеру" : "Включить камеру");
            mark(output, speaker, speaker ? "Выключить громкую связь" : "Включить громкую связь");
        }
    }

    IconButton add(String icon, String label, String action) {
        IconButton button = new IconButton(a, icon, label);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, a.dp(50), 1);
        p.setMargins(a.dp(3), 0, a.dp(3), 0);
        a.nav.addView(button, p);
        // A null action leaves the button without a click listener.
        if (action != null) button.setOnClickListener(v -> {
            if (a.classic != null) a.classic.callAction(action);
        });
        return button;
    }

    void mark(Button button, boolean active, String label) {
        button.setTextColor(active ? MainActivity.GREEN : MainActivity.MUTED);
        button.setBackground(a.bg(active ? 0x336f9b55 : 0, 22));
        button.setContentDescription(label);
        button.setTooltipText(label);
        button.setSelected(active);
    }

    void toggleSpeaker() {
        boolean desired = !speaker;
        boolean ok = true;
        boolean routed = false;
        try {
            if (Build.VERSION.SDK_INT < 31) audio.setSpeakerphoneOn(desired);
            else {
                int type = desired ? android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                        : android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                for (android.media.AudioDeviceInfo device : audio.getAvailableCommunicationDevices()) {
                    if (device.getType() == type) { routed = audio.setCommunicationDevice(device); break; }
                }
                // Without an earpiece, clearing the device falls back to the default route.
                if (!desired && !routed) audio.clearCommunicationDevice();
                else ok = routed;
            }
        } catch (RuntimeException ignored) { ok = routed; }
        if (ok) { speaker = desired; mark(output, speaker, speaker ? "Выключить громкую связь" : "Включить громкую связь"); }
        else a.toast("Этот аудиовыход сейчас недоступен");
    }

    void releaseRoute() {
        try {
            if (Build.VERSION.SDK_INT >= 31) audio.clearCommunicationDevice();
            else audio.setSpeakerphoneOn(previousSpeaker);
            audio.setMode(previousMode);
        } catch (RuntimeException ignored) {}
        // Reset so the next call starts from the state captured in update.
        speaker = false;
    }

    void restore() {
        a.nav.removeAllViews();
        Button[] tabs = {a.homeTab, a.chatTab, a.audioTab, a.gamesTab, a.scheduleTab};
        for (int i = 0; i < tabs.length; i++) {
            Button b = tabs[i];
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, a.dp(50), 1);
            p.setMargins(a.dp(3), 0, a.dp(3), 0);
            a.nav.addView(b, p);
            // Highlights the tab whose index matches the current page, e.g. index 2 when page is
            // 2.
            b.setBackground(a.bg(i == a.page ? 0x336f9b55 : 0, 22));
            b.setTextColor(i == a.page ? MainActivity.GREEN : 0xffb4c7b9);
        }
        // The bar stays hidden only on page 1 with a conversation open.
        a.nav.setVisibility(a.page == 1 && a.conversation ? View.GONE : View.VISIBLE);
    }

    /**
     * Clearing active first means a later update(false, …) sees no change and does not release the
     * route a second time.
     */
    void close() { if (active) { active = false; releaseRoute(); } }
}
