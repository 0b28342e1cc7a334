/*
 * Checks the Java part's rules apart from the UI: the sound catalog and its lookups, event-id
 * ordering, the touch cue interval, last-seen texts, and the HTTP client's sign-in and error
 * reporting. It also checks how queued touch moves are dropped. Most tests call plain methods. The
 * HTTP test starts TogetherTest's server, stops it, then removes the server preference so the
 * default origin comes back.
 */
package com.garlaren.together;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Context c = RuntimeEnvironment.getApplication();

    @Test public void everySoundChoiceAndEventHasItsFile() {
        // The id and name tables line up, and each event has a raw resource for each choice except
        // silent.
        assertEquals(SoundCatalog.IDS.length, SoundCatalog.NAMES.length);
        assertEquals(SoundCatalog.EVENTS.length, SoundCatalog.TITLES.length);
        for (String event : SoundCatalog.EVENTS) for (String id : SoundCatalog.IDS)
            if (!id.equals("silent")) assertNotEquals(event + "/" + id, 0, SoundSettings.resource(c, event, id));
        // raw gives an empty name for silent and for an unknown event, and the resource name
        // otherwise.
        assertEquals("", SoundCatalog.raw("touch", "silent"));
        assertEquals("tone_bell", SoundCatalog.raw("touch", "bell"));
        assertEquals("", SoundCatalog.raw("unknown", "original"));
    }

    @Test public void soundLookupsNormaliseAndNameChannels() {
        // An unknown choice falls back to original, and an unknown event has index -1.
        assertEquals("original", SoundCatalog.validChoice("gone"));
        assertEquals(-1, SoundCatalog.eventIndex("gone"));
        assertEquals("mission_reminders_v2", SoundCatalog.channelId("reminder", "original"));
        assertEquals("notification_bell_v2", SoundCatalog.channelId("notification", "bell"));
        // Voice counts for the message badge and a call does not.
        assertTrue(SoundCatalog.messageBadge("voice"));
        assertFalse(SoundCatalog.messageBadge("call"));
        // Click maps to buttons and message to notification; record_start passes through
        // unchanged, and reminder maps to buttons.
        assertEquals("buttons", SoundCatalog.webEvent("click"));
        assertEquals("notification", SoundCatalog.webEvent("message"));
        assertEquals("record_start", SoundCatalog.webEvent("record_start"));
        assertEquals("buttons", SoundCatalog.webEvent("reminder"));
        SoundSettings.choose(c, "gone", "bell");
        // Choosing a sound for an unknown event stores nothing.
        assertFalse(TogetherService.preferences(c).contains("sound:gone"));
    }

    @Test public void eventOrderDropsRepeatsOldAndMalformedIds() {
        EventOrder order = new EventOrder();
        // Ids are a stream and a number: a number not above the stream's last is refused, each
        // stream is tracked apart, an empty id is accepted, and an id with no colon or a
        // non-numeric part is refused.
        assertTrue(order.accept("a:2"));
        assertFalse(order.accept("a:2"));
        assertFalse(order.accept("a:1"));
        assertTrue(order.accept("b:1"));
        assertTrue(order.accept("a:3"));
        assertTrue(order.accept(""));
        assertFalse(order.accept("nocolon"));
        assertFalse(order.accept("a:x"));
    }

    @Test public void touchCueAtMostEveryThirtySeconds() {
        // Starting at 0, the touch at 1000 passes; 30,999 is 29,999 ms later and is refused, while
        // 31,000 is exactly 30 s later and passes, so the interval counts from the last accepted
        // time.
        TouchCueGate gate = new TouchCueGate(0);
        assertTrue(gate.accept(1000));
        assertFalse(gate.accept(30_999));
        assertTrue(gate.accept(31_000));
    }

    @Test public void lastSeenTexts() {
        ZoneId utc = ZoneId.of("UTC");
        long now = 1_700_000_000_000L;
        // Online wins over any time, and 0 means unknown; 5 s in the future reads as just now, 150
        // s ago rounds down to 2 minutes, and a day ago reads as yesterday at a time in the given
        // zone.
        assertEquals("в сети", LastSeen.format(true, 0, now, utc));
        assertEquals("время посещения неизвестно", LastSeen.format(false, 0, now, utc));
        assertEquals("был(а) только что", LastSeen.format(false, now + 5000, now, utc));
        assertEquals("был(а) 2 мин. назад", LastSeen.format(false, now - 150_000, now, utc));
        assertTrue(LastSeen.format(false, now - 86_400_000L, now, utc).startsWith("был(а) вчера в "));
    }

    @Test public void httpSignsInOnceAndTellsFailures() throws Exception {
        String origin = TogetherTest.startServer();
        try {
            // The origin follows the server preference; identity stays empty until signIn stores a
            // token, and a second signIn keeps that token.
            assertEquals(origin, AppHttp.chatOrigin(c));
            assertEquals("", AppHttp.identity(c));
            AppHttp.signIn(c);
            String token = AppHttp.identity(c);
            assertFalse(token.isEmpty());
            AppHttp.signIn(c);
            assertEquals(token, AppHttp.identity(c));
            // exchange returns the status of a failed request, while request throws IOException
            // with the status in its message.
            assertEquals(404, AppHttp.exchange(c, "/game-api/api/social/users/none", "GET", null, null).status);
            try { AppHttp.request(c, "/profile/avatar/none", "GET", null, null); fail(); } catch (IOException e) { assertEquals("HTTP 404", e.getMessage()); }
            TogetherService.preferences(c).edit().putString("token", "bad").commit();
            // A bad token gets 401 from the events endpoint.
            assertEquals(401, AppHttp.exchange(c, "/native/events?cursor=", "GET", null, null).status);
        } finally { TogetherTest.server.stop(); }
        TogetherService.preferences(c).edit().remove("server").commit();
        // With the preference removed, the built-in default origin is used.
        assertEquals("https://chat-service.example", AppHttp.chatOrigin(c));
    }

    @Test public void staleTouchMovesAreDroppedButStopIsSent() throws Exception {
        List<String> sent = new ArrayList<>();
        // The fake transport records each body's phase and blocks 1.3 s on the first one, so the
        // move and the stop queue up behind it.
        NativeEvents events = new NativeEvents(() -> "t", null, (method, token, cursor, body) -> {
            sent.add(body.getString("phase"));
            if (sent.size() == 1) Thread.sleep(1300);
            return new JSONObject();
        });
        events.send(TogetherService.json("type", "touch", "phase", "start"));
        events.send(TogetherService.json("type", "touch", "phase", "move"));
        events.send(TogetherService.json("type", "touch", "phase", "stop"));
        // Waits up to 3 s (100 × 30 ms) for a second send.
        for (int i = 0; i < 100 && sent.size() < 2; i++) Thread.sleep(30);
        events.close();
        // The queued move is dropped while the stop is still sent.
        assertEquals(List.of("start", "stop"), sent);
    }
}
