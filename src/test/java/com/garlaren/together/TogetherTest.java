/*
 * Drives the Java part's jobs end to end under Robolectric against the local server. Each test
 * starts the server and sets MainActivity up. It then delivers the TogetherService the activity
 * starts and waits until sign-in puts a code in the service state. Peer plays a second device over
 * plain HTTP: it registers an account of its own, sends commands and polls events with a cursor,
 * and friend pairs a peer with the app's code. find and node locate views and semantics nodes by
 * text, dialog returns the latest dialog's view tree, and call invokes bridge methods by
 * reflection. tearDown destroys the delivered services and stops the server.
 */
package com.garlaren.together;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.ImageComposeScene;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwner;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** The jobs of the Java part, through MainActivity and TogetherService against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TogetherTest {
    /**
     * Static, so Start and the Java RulesTest can start and stop this same server.
     */
    static Server server;
    ActivityController<MainActivity> controller;
    MainActivity a;
    TogetherService service;
    /**
     * Services created by deliver, oldest first; tests and tearDown destroy them.
     */
    static final List<ServiceController<TogetherService>> services = new ArrayList<>();

    /** Starts the stand-in and points the app's origin setting at it. */
    static String startServer() throws Exception {
        Server.pollMillis = 1000;
        server = Server.start(0);
        String origin = "http://127.0.0.1:" + server.port();
        // The origin is committed to the service's preferences, so the app's HTTP client talks to
        // this server.
        TogetherService.preferences(RuntimeEnvironment.getApplication()).edit().putString("server", origin).commit();
        return origin;
    }

    /** What a device does with the services the app starts: create them and deliver the intent. */
    static TogetherService deliver() {
        Application app = RuntimeEnvironment.getApplication();
        // A stop ends the running service, as a device would.
        if (shadowOf(app).getNextStoppedService() != null && !services.isEmpty()) services.remove(0).destroy();
        // Drains each queued start: a running instance gets the intent through onStartCommand,
        // otherwise a new service is created, started and kept in services.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (TogetherService.instance != null) TogetherService.instance.onStartCommand(intent, 0, 1);
            else services.add(Robolectric.buildService(TogetherService.class, intent).create().startCommand(0, 1));
        }
        return TogetherService.instance;
    }

    /**
     * Checks the condition for up to 8 s, idling the main looper and sleeping 20 ms between checks
     * so results from background threads can post; on timeout it throws AssertionError, and a
     * final idle runs what the last check left queued.
     */
    static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before public void setUp() throws Exception {
        startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // The service the activity started during setup is created here.
        service = deliver();
        until(() -> !service.state.optString("code").isEmpty());
    }

    @After public void tearDown() {
        for (ServiceController<TogetherService> s : services) s.destroy();
        services.clear();
        server.stop();
    }

    /** Another device: an account of its own that talks to the stand-in directly. */
    static final class Peer {
        /**
         * cursor holds the last value the server returned, empty before the first poll; pending
         * holds events already fetched but not yet asked for.
         */
        final String token, id, code; String cursor = ""; final List<JSONObject> pending = new ArrayList<>();
        Peer(String name) throws Exception {
            JSONObject account = new JSONObject(http("POST", "/together/auth/register", null, "{\"name\":\"" + name + "\"}", "application/json"));
            token = account.getString("token"); id = account.getString("id"); code = account.getString("code");
            // Consumes events up to the first state event, dropping any of other types before it.
            next("state");
        }
        /**
         * Posts the pairs as a JSON command under this peer's token and returns the events array
         * of the reply.
         */
        JSONArray command(Object... pairs) throws Exception {
            return new JSONObject(http("POST", "/together/native/events", this, TogetherService.json(pairs).toString(), "application/json")).getJSONArray("events");
        }
        /** Polls until an event of the type arrives. */
        JSONObject next(String type) throws Exception {
            // Each of up to 10 rounds first drains pending, where events of other types are
            // discarded and never seen by a later next, then polls with the last cursor and queues
            // what arrives.
            for (int i = 0; i < 10; i++) {
                while (!pending.isEmpty()) { JSONObject event = pending.remove(0); if (event.optString("type").equals(type)) return event; }
                JSONObject reply = new JSONObject(http("GET", "/together/native/events?cursor=" + cursor, this, null, null));
                cursor = reply.getString("cursor");
                JSONArray events = reply.getJSONArray("events");
                for (int j = 0; j < events.length(); j++) pending.add(events.getJSONObject(j));
            }
            throw new AssertionError("no " + type);
        }
    }

    static String http(String method, String path, Peer peer, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        // Redirects are not followed, so a 3xx answer can be read directly.
        c.setInstanceFollowRedirects(false);
        // A peer authorises with its bearer token; with a null peer, no Authorization header is
        // sent.
        if (peer != null) c.setRequestProperty("Authorization", "Bearer " + peer.token);
        if (body != null) { c.setDoOutput(true); c.setRequestProperty("Content-Type", type); try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); } }
        // A 3xx answer returns its Set-Cookie header and any other the body as UTF-8; on an error
        // status, getInputStream throws IOException.
        return c.getResponseCode() / 100 == 3 ? c.getHeaderField("Set-Cookie") : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A friend who paired with the app's code; the app's state then has the partner. */
    Peer friend(String name) throws Exception {
        Peer peer = new Peer(name);
        // Pairs using the app's code, then waits until the service state mentions the peer's id.
        peer.command("type", "pair", "code", service.state.getString("code"));
        until(() -> service.state.toString().contains(peer.id));
        return peer;
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth first, the first view of the type wins: with no text, any one; otherwise a
        // TextView whose text contains it or a view whose content description equals it.
        if (type.isInstance(root) && (text == null || root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                || text.equals(root.getContentDescription()))) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Decor view of the latest dialog shown, for find to search.
     */
    static View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

    @Test public void touchWithTheChosenEmojiReachesThePartner() throws Exception {
        Peer masha = friend("Маша");
        find(a.quick, View.class, "Все эмодзи").performClick();
        // Picking item 0 of the full emoji grid stores that item; a quick choice button then
        // stores its own emoji.
        android.widget.GridView grid = find(dialog(), android.widget.GridView.class, null);
        grid.performItemClick(null, 0, 0);
        assertEquals(grid.getAdapter().getItem(0), a.prefs.getString("emoji", ""));
        find(a.quick, View.class, "Выбрать 🍑").performClick();
        assertEquals("🍑", a.prefs.getString("emoji", ""));
        // A click sends a touch start carrying the chosen emoji and then a stop, which the peer
        // reads in that order.
        a.touch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        JSONObject touch = masha.next("touch");
        assertEquals("start", touch.getString("phase"));
        assertEquals("🍑", touch.getString("emoji"));
        assertEquals("stop", masha.next("touch").getString("phase"));
    }

    @Test public void aPartnerTouchIsShownAndVibrates() throws Exception {
        Peer masha = friend("Маша");
        // A partner's start sets the service's receiving flag, shows the emoji and records the
        // receive time and a vibration result; the stop clears the flag.
        masha.command("type", "touch", "phase", "start", "emoji", "❤️");
        until(() -> service.receiving);
        assertEquals("❤️", a.touch.receivedEmoji);
        assertTrue(a.prefs.getLong("touchReceivedAt", 0) > 0);
        assertTrue(a.prefs.getString("touchVibrationResult", "").contains("вибрация"));
        masha.command("type", "touch", "phase", "stop", "emoji", "❤️");
        until(() -> !service.receiving);
    }

    @Test public void pairingByCodeListsTheFriend() throws Exception {
        Peer petya = new Peer("Петя");
        a.pairDialog();
        // The pair dialog's code field and add button pair with the peer, after which the friends
        // list has exactly one entry.
        find(dialog(), EditText.class, null).setText(petya.code);
        find(dialog(), TextView.class, "Добавить по коду").performClick();
        until(() -> service.state.optJSONArray("friends") != null && service.state.optJSONArray("friends").length() == 1);
        // Page 1 is the chat list.
        a.showPage(1);
        assertNotNull(find(a.chatPage, TextView.class, "Петя"));
    }

    @Test public void openingAConversationSelectsThePairAndPostsTheSession() throws Exception {
        Peer masha = friend("Маша");
        Peer petya = friend("Петя");
        a.showPage(1);
        // Opening each friend in turn switches the service's partner, and back leaves the
        // conversation.
        open("Петя", petya);
        assertTrue(a.conversation);
        // The chat page is given the open conversation's pair id and a session time.
        assertEquals(service.state.getString("pairId"), a.classic.pairId);
        assertTrue(a.classic.sessionAt > 0);
        a.onBackPressed();
        assertFalse(a.conversation);
        open("Маша", masha);
        a.onBackPressed();
        open("Петя", petya);
    }

    /** Opens the friend's conversation from the chat list; the header names the friend, avatar letter too. */
    void open(String name, Peer peer) {
        ((View) find(a.chatPage, TextView.class, name).getParent().getParent()).performClick();
        // The row clicked is two levels above the name's text view; the wait ends when the
        // service's partner is this peer.
        until(() -> service.state.optJSONObject("partner").optString("id").equals(peer.id));
        assertEquals(name, a.chats.contactName.getText().toString());
        // The avatar's first child shows the first letter of the name.
        assertEquals(name.substring(0, 1), ((TextView) a.chats.contactAvatar.getChildAt(0)).getText().toString());
    }

    @Test public void anUploadedAvatarIsShown() throws Exception {
        File image = new File(a.getCacheDir(), "me.png");
        // A 600 × 400 PNG in the cache directory serves as the picked image.
        try (OutputStream out = new FileOutputStream(image)) { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
        SettingsUi.show(a);
        ((View) find(dialog(), TextView.class, "Моя аватарка").getParent()).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's result comes back as OK with the file's URI.
        shadowOf(a).receiveResult(picker, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The first upload sets avatarVersion to 1.
        until(() -> service.state.optLong("avatarVersion") == 1);
        // The cache key is the user id and the version; reopening settings loads that avatar into
        // ProfileUi.cache.
        String key = service.state.getString("meId") + ":1";
        SettingsUi.show(a);
        until(() -> ProfileUi.cache.get(key) != null);
    }

    @Test public void chosenSoundsAndSettingsAreStoredAndAMessageRingsOnIt() throws Exception {
        Peer masha = friend("Маша");
        SoundsUi.show(a);
        ((View) find(dialog(), TextView.class, "Сообщения").getParent()).performClick();
        // Picks the bell for messages and saves it under the sound:notification key.
        find(dialog(), TextView.class, "Колокольчик").performClick();
        find(dialog(), TextView.class, "Сохранить").performClick();
        assertEquals("bell", a.prefs.getString("sound:notification", ""));
        SettingsUi.show(a);
        ((View) find(dialog(), TextView.class, "Касания").getParent().getParent()).performClick();
        // The default passed is true, so reading false proves the touches row stored vibration as
        // off.
        assertFalse(a.prefs.getBoolean("vibration", true));
        // With the activity paused, the peer's message must arrive as a notification on the bell's
        // message channel.
        controller.pause();
        say(masha, "Привет");
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        until(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "notification_bell_v2".equals(n.getChannelId())));
        until(() -> service.state.toString().contains("Привет"));
        // After resume, the message appears in the chat list.
        controller.resume();
        a.showPage(1);
        assertNotNull(find(a.chatPage, TextView.class, "Привет"));
    }

    /** The friend writes a message on the chat page. */
    static void say(Peer peer, String text) throws Exception {
        // Posting the peer's token opens a session; http returns the Set-Cookie header when the
        // answer is a redirect.
        String cookie = http("POST", "/together/classic/session", null, "token=" + peer.token, "application/x-www-form-urlencoded");
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/together/classic/message").openConnection();
        post.setInstanceFollowRedirects(false); post.setDoOutput(true);
        // Only the name=value part before the first semicolon is sent back.
        post.setRequestProperty("Cookie", cookie.split(";")[0]);
        post.getOutputStream().write(("text=" + text).getBytes(StandardCharsets.UTF_8));
        // 303 is the answer to an accepted message.
        assertEquals(303, post.getResponseCode());
    }

    @Test public void switchingTheBackgroundConnectionOffKeepsTheOpenAppConnected() throws Exception {
        Peer masha = friend("Маша");
        // With a friend paired, both the recovery alarm and the recovery job are set.
        assertTrue(recoveryAlarmSet() && a.getSystemService(JobScheduler.class).getPendingJob(ConnectionRecovery.JOB_ID) != null);
        SettingsUi.show(a);
        ((View) find(dialog(), TextView.class, "Фоновое подключение").getParent().getParent()).performClick();
        // The background connection switch stores enabled as false.
        assertFalse(a.prefs.getBoolean("enabled", true));
        // Delivering handles the stop this causes; afterwards the alarm and the job are gone.
        deliver();
        assertFalse(recoveryAlarmSet());
        assertNull(a.getSystemService(JobScheduler.class).getPendingJob(ConnectionRecovery.JOB_ID));
        say(masha, "Привет");
        // A message still reaches a service instance, so the open app stays connected.
        until(() -> TogetherService.instance != null && TogetherService.instance.state.toString().contains("Привет"));
    }

    static boolean recoveryAlarmSet() {
        // True when any scheduled alarm's PendingIntent carries the recovery action.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(x -> ConnectionRecovery.ACTION.equals(shadowOf(x.operation).getSavedIntent().getAction()));
    }

    @Test public void renameAndRemoveAFriendFromSettings() throws Exception {
        friend("Маша");
        // The chat page has a file chooser and a microphone request open when the pair goes.
        List<Object> answers = new ArrayList<>();
        // The chat page's WebChromeClient, driven directly below.
        WebChromeClient page = shadowOf(a.classic.web).getWebChromeClient();
        // The start's notification prompt is closed first, so the page's own prompt stays open.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, MainActivity.RESULT_CANCELED, null);
        // A microphone request from the chat origin whose answer is recorded.
        page.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(AppHttp.chatOrigin(a)); }
            @Override public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("grant"); }
            @Override public void deny() { answers.add("deny"); }
        });
        // The chooser's callback records what it is given.
        page.onShowFileChooser(a.classic.web, answers::add, null);
        // Settings action 0 opens the rename dialog, and action 6 opens the remove dialog.
        a.settingsAction(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        find(rename.getWindow().getDecorView(), EditText.class, null).setText("Аня");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> service.state.optString("name").equals("Аня"));
        a.settingsAction(6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing the only friend empties friends and clears the partner.
        until(() -> service.state.optJSONArray("friends").length() == 0);
        assertNull(service.state.optJSONObject("partner"));
        // The microphone request was denied, the chooser was answered with null, and no permission
        // request is left open.
        assertEquals(Arrays.asList("deny", null), answers);
        assertNull(a.classic.permissionRequest);
    }

    @Test public void aCameraPhotoJoinsTheGalleryAndACancelledOneLeavesNoFile() throws Exception {
        friend("Маша");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // With CAMERA granted, opening the chooser shows a dialog with a camera entry.
        shadowOf(a.classic.web).getWebChromeClient().onShowFileChooser(a.classic.web, uris -> {}, null);
        View camera = find(dialog(), TextView.class, "Камера");
        camera.performClick();
        // The cancelled capture adds nothing; the OK one without data adds a single photo, and
        // only one capture- file remains in the cache.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, MainActivity.RESULT_CANCELED, null);
        camera.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK, null);
        assertEquals(1, a.classic.gallery.selected.size());
        assertEquals(1, a.getCacheDir().list((dir, name) -> name.startsWith("capture-")).length);
    }

    @Test public void aGameInvitationOpensCheckersWhichAsksTheServer() throws Exception {
        friend("Маша");
        a.showPage(1);
        a.openConversation(service.state.getString("pairId"));
        // The chat page's audio bridge, looked up by the name the page registers it under.
        Object bridge = shadowOf(a.classic.web).getJavascriptInterface("GarlarenAudio");
        String id = "0123abcd-0123-4567-89ab-0123456789ab";
        // openCheckers moves to page 3 with checkers open and remembers the requested id.
        call(bridge, "openCheckers", id);
        until(() -> a.page == 3);
        assertEquals("checkers", a.games.game);
        assertEquals(id, a.games.requestedGameId);
        // A request with id 7 is answered by evaluating a reply script carrying that id and status
        // 200, whose body lists the friend.
        call(shadowOf(a.games.web).getJavascriptInterface("GarlarenGame"), "request", "7", "/api/social/friends", "GET", "");
        until(() -> String.valueOf(shadowOf(a.games.web).getLastEvaluatedJavascript()).contains("GarlarenGameReply(\"7\",200"));
        assertTrue(shadowOf(a.games.web).getLastEvaluatedJavascript().contains("Маша"));
        // Going back to the game gallery clears the requested id.
        a.games.gallery();
        assertEquals("", a.games.requestedGameId);
    }

    @Test public void aCallSwapsTheTabsForCallButtonsAndBack() throws Exception {
        friend("Маша");
        a.openConversation(service.state.getString("pairId"));
        Object bridge = shadowOf(a.classic.web).getJavascriptInterface("GarlarenAudio");
        // A true first argument moves to page 2 and puts an end-call button in the bar; false
        // brings back the five tabs.
        call(bridge, "callControls", true, false, true);
        assertEquals(2, a.page);
        assertNotNull(find(a.nav, View.class, "Завершить звонок"));
        call(bridge, "callControls", false, false, false);
        assertNotNull(find(a.nav, View.class, "Касание"));
        assertEquals(5, a.nav.getChildCount());
    }

    @Test public void downloadsAndPagesAreTrustedOnlyOnTheChatOrigin() throws Exception {
        friend("Маша");
        a.openConversation(service.state.getString("pairId"));
        String origin = AppHttp.chatOrigin(a);
        // A download from another host shows no toast, and one from the chat origin reports that
        // the file is downloading.
        shadowOf(a.classic.web).getDownloadListener().onDownloadStart("https://evil.example/together/classic/file/1-a.txt", "", "", "text/plain", 1);
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        shadowOf(a.classic.web).getDownloadListener().onDownloadStart(origin + "/together/classic/file/1-a.txt", "", "", "text/plain", 1);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Файл скачивается"));
        // The page check accepts the chat path on the origin and refuses it when only the scheme
        // changes to https.
        assertTrue(a.classic.trusted(Uri.parse(origin + "/together/classic/")));
        assertFalse(a.classic.trusted(Uri.parse(origin.replace("http:", "https:") + "/together/classic/")));
    }

    static void call(Object bridge, String name, Object... args) throws Exception {
        // getMethods includes inherited public methods; setAccessible lets the call reach a method
        // of a non-public bridge class, and no method with that name fails the test.
        for (Method m : bridge.getClass().getMethods()) if (m.getName().equals(name)) { m.setAccessible(true); m.invoke(bridge, args); return; }
        fail(name);
    }

    @Test public void aVoiceMessageHoldsTheMicrophoneOnlyWhileRecording() throws Exception {
        friend("Маша");
        // With RECORD_AUDIO granted, startVoice sets the service's microphone flag; after 2 s,
        // stopVoice clears it and the chat page is no longer active.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        a.openConversation(service.state.getString("pairId"));
        Object bridge = shadowOf(a.classic.web).getJavascriptInterface("GarlarenAudio");
        call(bridge, "startVoice");
        until(() -> service.microphone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        call(bridge, "stopVoice");
        until(() -> !service.microphone);
        assertFalse(a.classic.active);
    }

    @Test public void scheduleIntentsAndNotificationTapsPickThePage() throws Exception {
        // A schedule intent opens page 4 and becomes the activity's intent, so the day extra can
        // be read from it.
        controller.newIntent(new Intent().putExtra("nexus", true).putExtra("day", "2025-01-02"));
        assertEquals(4, a.page);
        assertEquals("2025-01-02", a.getIntent().getStringExtra("day"));
        friend("Маша");
        // A pairId extra opens page 1 with that conversation.
        controller.newIntent(new Intent().putExtra("pairId", service.state.getString("pairId")));
        assertEquals(1, a.page);
        assertTrue(a.conversation);
    }

    @Test public void theBackgroundVibrationTestVibratesAfterFiveSeconds() {
        BackgroundUi.show(a);
        // The result of the vibration check is stored after 5 s, with the activity paused.
        find(dialog(), android.widget.Button.class, "Проверить вибрацию").performClick();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Проверка: вибрация сработала в фоне", a.prefs.getString("touchVibrationResult", ""));
    }

    @Test public void backOnTheSchedulePageGoesToThePanelFirst() {
        a.showPage(4);
        shadowOf(Looper.getMainLooper()).idle(); // laid out: the panel's scene takes its size
        // The panel is the Compose host that is the first child of the schedule page.
        ImageComposeScene panel = settle(Start.scene(a.schedulePage.getChildAt(0)));
        // Clicks the food tab through its OnClick action in each semantics owner's tree.
        for (SemanticsOwner owner : panel.getSemanticsOwners()) node(owner.getRootSemanticsNode(), "Еда").getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        settle(panel);
        // The first back returns the panel to its main view and stays on page 4; the second goes
        // to page 0.
        a.onBackPressed();
        assertEquals(4, a.page);
        settle(panel);
        a.onBackPressed();
        assertEquals(0, a.page);
    }

    static ImageComposeScene settle(ImageComposeScene scene) {
        // Twenty 50 ms looper steps, each followed by a frame stamped with uptime in nanoseconds.
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); scene.render(android.os.SystemClock.uptimeMillis() * 1_000_000); }
        return scene;
    }

    static SemanticsNode node(SemanticsNode node, String text) {
        List<?> words = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        // Matches a clickable node whose text list, in its string form, contains the text; the
        // search is depth first, so the topmost match wins.
        if (words != null && words.toString().contains(text) && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return node;
        for (SemanticsNode child : node.getChildren()) { SemanticsNode found = node(child, text); if (found != null) return found; }
        return null;
    }

    @Test public void theRecoveryAlarmRestoresTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Destroying the only service leaves no instance.
        services.get(0).destroy();
        services.clear();
        assertNull(TogetherService.instance);
        // The recovery broadcast starts the service again, which comes online and has an alarm
        // scheduled.
        new ConnectionReceiver().onReceive(app, new Intent(ConnectionRecovery.ACTION));
        assertNotNull(deliver());
        until(() -> TogetherService.instance.online);
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // With the token cleared, the broadcast starts nothing and the recovery alarm is removed.
        a.prefs.edit().putString("token", "").commit();
        new ConnectionReceiver().onReceive(app, new Intent(ConnectionRecovery.ACTION));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(recoveryAlarmSet()); // the panel's reminder alarms stay
    }
}
