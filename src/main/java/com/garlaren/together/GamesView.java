/*
 * Shows a gallery of two game cards and, when one is opened, a WebView game screen. The page, its
 * scripts and its media come from the app's assets under games/<id>/, served by intercepting every
 * request the WebView makes. gallery() and open() each tear down the current WebView and rebuild
 * the layout. The fields game, requestedGameId and requestedFriendId are shared state that the
 * interception code reads when it generates bootstrap scripts. Each game page gets a JavaScript
 * bridge: it checks each call, runs the HTTP exchange on the two-thread network pool, then posts
 * the reply back on the UI thread only if that WebView is still current. The host activity must
 * forward file-chooser results, pause, resume and destroy to the matching methods.
 */
package com.garlaren.together;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class GamesView extends LinearLayout {
    static final String ORIGIN = "https://garlaren.com";
    static final String BASE = "/together/bundled/";
    WebView web;
    /**
     * game holds the open game's id and is empty while the gallery shows; back() uses that
     * emptiness to decide whether to consume the back press. requestedGameId goes into the
     * checkers bootstrap script.
     */
    String requestedGameId = "", game = "";
    /**
     * When non-empty, the demolution bootstrap uses this as friendId and sets autoJoin to true;
     * gallery() clears it along with requestedGameId.
     */
    String requestedFriendId = "";

    /**
     * Pending file-chooser callback from the page. It is completed by fileResult, or with null
     * when a new chooser replaces it, when the chooser intent cannot start, or in destroy.
     */
    ValueCallback<Uri[]> upload;
    /**
     * Both bridges share these two threads; destroy() shuts the pool down, so no bridge request
     * can start afterwards.
     */
    final ExecutorService network = Executors.newFixedThreadPool(2);
    TextView gameStatus;
    final MainActivity activity;
    GamesView(MainActivity c) {
        super(c);
        activity = c;
        setOrientation(VERTICAL);
        setBackgroundColor(MainActivity.BG);
        gallery();
    }
    /**
     * Clearing gameStatus makes refreshStatus a no-op on the gallery. Destroying and nulling web
     * makes any in-flight bridge reply fail its web == target check, so the reply is dropped.
     */
    void gallery() {
        requestedFriendId = ""; requestedGameId = "";
        gameStatus = null;
        if (web != null) { web.destroy(); web = null; }
        game = "";
        removeAllViews();
        setPadding(activity.dp(20), activity.dp(18), activity.dp(20), 0);
        addView(activity.text("Время поиграть", 25, MainActivity.TEXT));
        TextView subtitle = activity.text("Ваши игры в Garlaren", 15, MainActivity.MUTED);
        subtitle.setPadding(0, activity.dp(8), 0, activity.dp(24));
        addView(subtitle);
        // Each card's button passes its id to open(), which uses it to pick the asset folder and
        // the bridge.
        card("Шашки", "С другом, с ботом или на одном телефоне", "checkers");
        card("Demolution 4", "Леса, руины и захват башен", "demolution");
        activity.refresh();
    }
    void card(String title, String description, String id) {
        LinearLayout card = activity.column();
        card.setPadding(activity.dp(18), activity.dp(20), activity.dp(18), activity.dp(20));
        card.setBackground(activity.bg(MainActivity.PANEL, 22));
        card.addView(activity.text(title, 23, MainActivity.TEXT));
        TextView body = activity.text(description, 14, MainActivity.MUTED);
        body.setPadding(0, activity.dp(8), 0, activity.dp(18));
        card.addView(body);
        Button play = activity.button("Играть", true);
        card.addView(play, new LayoutParams(-1, activity.dp(50)));
        play.setOnClickListener(v -> open(id));
        LayoutParams params = new LayoutParams(-1, -2);
        params.bottomMargin = activity.dp(16);
        addView(card, params);
    }
    /**
     * Builds a top bar with a back button, the title and an online label, then a fresh WebView
     * configured for this game only.
     */
    void open(String id) {
        if (web != null) web.destroy();
        // "atlantis" is an alias, so it loads the checkers bundle and gets the checkers bridge.
        game = id.equals("atlantis") ? "checkers" : id;
        removeAllViews();
        setPadding(0, 0, 0, 0);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        IconButton back = new IconButton(activity, "back", "Вернуться к играм");
        bar.addView(back, new LayoutParams(activity.dp(48), activity.dp(44)));
        back.setOnClickListener(v -> confirmExit());
        // Any id other than checkers gets the demolution title.
        bar.addView(activity.text(game.equals("checkers") ? "Шашки" : "Demolution 4", 17, MainActivity.TEXT),
                new LayoutParams(0, -2, 1));
        gameStatus = activity.text("", 12, MainActivity.MUTED);
        gameStatus.setPadding(0, 0, activity.dp(14), 0);
        bar.addView(gameStatus);
        addView(bar);
        // refreshStatus must run after gameStatus is assigned, so the label shows the online state
        // immediately.
        activity.refresh(); refreshStatus();
        web = new WebView(activity);
        web.setBackgroundColor(MainActivity.BG);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URLs are disabled; the page reaches its assets only through
        // shouldInterceptRequest below.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // loaded and target pin this game's id and WebView, so callbacks keep using them even
        // after game or web are reassigned by a later open or gallery.
        String loaded = game;
        WebView target = web;
        if (game.equals("checkers")) web.addJavascriptInterface(new Object() {
            @JavascriptInterface public void request(String callId, String path, String method, String body) {
                // Any failed check returns silently, so the page gets no reply. callId must be 1–9
                // digits, method GET or POST, and body at most 64,000 chars. path must be /api/
                // plus one of three prefixes and limited characters: "/api/checkers/games/12?x=1"
                // passes, while "/api/other" is dropped.
                if (!callId.matches("[0-9]{1,9}")
                        || !path.matches("/api/(checkers/games|social/friends|social/users)[a-zA-Z0-9_/?=&%-]*")
                        || (!method.equals("GET") && !method.equals("POST"))
                        || body.length() > 64_000) return;
                // Runs off the UI thread; if the exchange throws, the page receives status 503
                // with body "{}".
                network.execute(() -> {
                    int status = 503; String response = "{}";
                    try {
                        // The page's path is forwarded under /game-api; a body is sent only for
                        // POST.
                        AppHttp.Reply reply = AppHttp.exchange(activity, "/game-api" + path, method,
                                method.equals("POST") ? body.getBytes(StandardCharsets.UTF_8) : null,
                                "application/json");
                        status = reply.status;
                        response = new String(reply.body, StandardCharsets.UTF_8);
                    } catch (Exception ignored) {}
                    int finalStatus = status; String finalBody = response;
                    activity.runOnUiThread(() -> {
                        // Both strings go through JSONObject.quote, so they reach the page as
                        // JavaScript string literals, while the status arrives as a number.
                        if (web == target)
                            target.evaluateJavascript("window.GarlarenGameReply("
                                    + JSONObject.quote(callId) + "," + finalStatus + "," + JSONObject.quote(finalBody) + ")", null);
                    });
                });
            }
        }, "GarlarenGame");
        if (game.equals("demolution")) {
            web.addJavascriptInterface(new Object() {
                // friendId must be exactly 36 lowercase hex digits or hyphens, and action must be
                // session or invite. The request becomes a POST of {"friendId": ...} to
                // /games/demolution/<action>.
                @JavascriptInterface public void request(String callId, String action, String friendId) {
                    if (!callId.matches("[0-9]{1,9}") || !friendId.matches("[a-f0-9-]{36}")
                            || (!action.equals("session") && !action.equals("invite"))) return;
                    network.execute(() -> {
                        int status = 503; String response = "{}";
                        try {
                            String body = new JSONObject().put("friendId", friendId).toString();
                            AppHttp.Reply reply = AppHttp.exchange(activity,
                                    "/games/demolution/" + action, "POST",
                                    body.getBytes(StandardCharsets.UTF_8), "application/json");
                            status = reply.status;
                            response = new String(reply.body, StandardCharsets.UTF_8);
                        } catch (Exception ignored) {}
                        int finalStatus = status; String finalBody = response;
                        activity.runOnUiThread(() -> {
                            if (web == target) target.evaluateJavascript(
                                    "window.GarlarenDemolutionReply(" + JSONObject.quote(callId)
                                            + "," + finalStatus + "," + JSONObject.quote(finalBody) + ")", null);
                        });
                    });
                }
            }, "GarlarenDemolution");
        }
        web.setWebChromeClient(new WebChromeClient() {
            // A 1×1 bitmap replaces the default video poster.
            public Bitmap getDefaultVideoPoster() { return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); }
            // Only one chooser is kept pending, so an earlier callback is completed with null
            // first. The intent result returns through the activity to fileResult. Returning true
            // claims the request even when starting the intent fails.
            public boolean onShowFileChooser(WebView ignored, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (upload != null) upload.onReceiveValue(null);
                upload = callback;
                try { activity.startActivityForResult(params.createIntent(), 200); }
                catch (Exception error) { callback.onReceiveValue(null); upload = null; }
                return true;
            }
        });
        web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView ignored, WebResourceRequest request) {
                Uri url = request.getUrl();
                // Returning true cancels navigation. Only URLs whose scheme and host equal ORIGIN
                // and whose path lies under BASE + loaded + "/" are allowed to load.
                return !ORIGIN.equals(url.getScheme() + "://" + url.getHost()) || url.getPath() == null
                        || !url.getPath().startsWith(BASE + loaded + "/");
            }
            public WebResourceResponse shouldInterceptRequest(WebView ignored, WebResourceRequest request) {
                Uri url = request.getUrl(); String path = url.getPath();
                // Only the host is compared here, not the scheme; other hosts and path-less URLs
                // get the empty 404.
                if (!"garlaren.com".equals(url.getHost()) || path == null) return blocked();
                // Avatars are fetched through AppHttp with "/together" stripped and served as
                // JPEG; for example, /together/profile/avatar/abc becomes /profile/avatar/abc.
                if (path.startsWith("/together/profile/avatar/")) {
                    try {
                        return new WebResourceResponse("image/jpeg", null, new java.io.ByteArrayInputStream(
                                AppHttp.request(activity, path.substring("/together".length()), "GET", null, null)));
                    } catch (Exception error) { return blocked(); }
                }
                String prefix = BASE + loaded + "/";
                // For checkers, paths outside the bundle prefix map onto its assets minus the
                // leading slash, e.g. /garlaren/bootstrap.js becomes garlaren/bootstrap.js.
                // For demolution they fall back to index.html.
                String relative = path.startsWith(prefix) ? path.substring(prefix.length())
                        : loaded.equals("checkers") ? path.substring(1) : "";
                // The bundle root, and the demolution fallback, both serve index.html.
                if (relative.isEmpty()) relative = "index.html";
                // Rejects parent-directory segments and backslashes before the path is used to
                // open an asset.
                if (relative.contains("..") || relative.contains("\\")) return blocked();
                try {
                    if (loaded.equals("checkers") && relative.equals("garlaren/bootstrap.js")) {
                        // With no service instance, the state is empty, giving an empty id and the
                        // default name.
                        JSONObject state = TogetherService.instance == null ? new JSONObject() : TogetherService.instance.state;
                        JSONObject me = new JSONObject().put("id", state.optString("meId")).put("name", state.optString("name", "Я")).put("displayName", state.optString("name", "Я"));
                        // The script carries the user object, requestedGameId, and the partner's
                        // id or "" when there is no partner.
                        String script = "window.__ATLANTIS_SERVER_BOOTSTRAP__=" + new JSONObject().put("user", me)
                                .put("gameId", requestedGameId)
                                .put("friendId", state.optJSONObject("partner") == null ? "" : state.optJSONObject("partner").optString("id")).toString() + ";";
                        return new WebResourceResponse("text/javascript", "UTF-8", new java.io.ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
                    }
                    if (loaded.equals("demolution") && relative.equals("client/garlaren-bootstrap.js")) {
                        JSONObject state = TogetherService.instance == null ? new JSONObject() : TogetherService.instance.state;
                        // avatarUrl is set only when avatarVersion > 0; version 3 gives
                        // /together/profile/avatar/<meId>?v=3, which the avatar branch above
                        // serves. friendId prefers requestedFriendId, then the partner's id, then
                        // "".
                        String script = "window.GarlarenProfile=" + new JSONObject()
                                .put("id", state.optString("meId")).put("name", state.optString("name", "Я"))
                                .put("avatarUrl", state.optLong("avatarVersion") > 0
                                        ? "/together/profile/avatar/" + state.optString("meId") + "?v=" + state.optLong("avatarVersion") : "")
                                .put("friends", state.optJSONArray("friends") == null ? new JSONArray() : state.optJSONArray("friends"))
                                .put("friendId", requestedFriendId.isEmpty() ? state.optJSONObject("partner") == null ? "" : state.optJSONObject("partner").optString("id") : requestedFriendId)
                                .put("autoJoin", !requestedFriendId.isEmpty()).toString() + ";";
                        return new WebResourceResponse("text/javascript", "UTF-8", new java.io.ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
                    }
                    String type = relative.endsWith(".mjs") || relative.endsWith(".js") ? "text/javascript"
                            : relative.endsWith(".css") ? "text/css" : relative.endsWith(".html") ? "text/html"
                                    : relative.endsWith(".svg") ? "image/svg+xml" : relative.endsWith(".png") ? "image/png"
                                    : relative.endsWith(".webp") ? "image/webp" : relative.endsWith(".jpg") || relative.endsWith(".jpeg") ? "image/jpeg"
                                    : relative.endsWith(".mp3") ? "audio/mpeg" : relative.endsWith(".wav") ? "audio/wav"
                                    : relative.endsWith(".ogg") ? "audio/ogg" : relative.endsWith(".mp4") ? "video/mp4"
                                    : relative.endsWith(".webm") ? "video/webm" : relative.endsWith(".json") ? "application/json"
                                    : "application/octet-stream";
                    // A missing asset throws here, and the catch turns it into the empty 404.
                    InputStream input = activity.getAssets().open("games/" + loaded + "/" + relative);
                    if (type.startsWith("video/") || type.startsWith("audio/")) return media(input, type, request.getRequestHeaders());
                    return new WebResourceResponse(type, type.startsWith("text/") ? "UTF-8" : null, input);
                } catch (Exception error) { return blocked(); }
            }
        });
        // Downloads started by the page are ignored.
        web.setDownloadListener((downloadUrl, userAgent, disposition, mimeType, length) -> {});
        addView(web, new LayoutParams(-1, 0, 1));
        // Loads the bundle root, which the interceptor maps to index.html.
        web.loadUrl(ORIGIN + BASE + game + "/");
    }
    /** Serves a media asset, honouring a single byte Range header so playback can seek. */
    WebResourceResponse media(InputStream input, String type, Map<String, String> headers) throws IOException {
        // The total length comes from available() on the freshly opened stream. Example with total
        // 1000: "bytes=200-" gives status 206, Content-Length 800 and Content-Range bytes
        // 200-999/1000; "bytes=2000-" gives 416; an unparsable header serves the whole file with
        // 200.
        long total = input.available(); long start = 0, end = total - 1;
        // The header is looked up in both capitalisations.
        String range = headers.get("Range"); if (range == null) range = headers.get("range");
        int status = 200;
        if (range != null) {
            java.util.regex.Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (!m.matches()) status = 200; else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                if (start >= total || end < start) {
                    input.close();
                    return new WebResourceResponse(type, null, 416, "Range Not Satisfiable",
                            Collections.singletonMap("Content-Range", "bytes */" + total),
                            new java.io.ByteArrayInputStream(new byte[0]));
                }
                status = 206;
            }
        }
        // Skips up to start. If skip makes no progress it throws EOFException, which the caller
        // turns into a 404.
        for (long left = start; left > 0; ) { long skipped = input.skip(left); if (skipped <= 0) throw new EOFException(); left -= skipped; }
        Map<String, String> send = new HashMap<>(); send.put("Accept-Ranges", "bytes"); send.put("Content-Length", String.valueOf(end - start + 1));
        if (status == 206) send.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
        // Limited stops the stream after end - start + 1 bytes, so the body matches
        // Content-Length.
        return new WebResourceResponse(type, null, status, status == 206 ? "Partial Content" : "OK",
                send, new Limited(input, end - start + 1));
    }
    /**
     * The shared rejection: an empty 404 with no headers.
     */
    WebResourceResponse blocked() {
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", Collections.emptyMap(),
                new java.io.ByteArrayInputStream(new byte[0]));
    }
    /** Forwards a signal message to the running checkers game. */
    void signal(JSONObject message) {
        // Only the checkers page receives signals. The message is inlined as an object literal,
        // and the && guard skips the call if the page has not defined the handler yet.
        if (web != null && game.equals("checkers"))
            web.evaluateJavascript("window.GarlarenCheckersSignal&&window.GarlarenCheckersSignal(" + message.toString() + ")", null);
    }

    void finishMedia() { }

    /** Input stream that ends after a fixed number of bytes. */
    static final class Limited extends FilterInputStream {
        /**
         * Bytes still allowed through; every read and skip path decrements it.
         */
        long left;
        Limited(InputStream input, long left) { super(input); this.left = left; }
        /**
         * The count is capped at left, so callers never see more than the limit.
         */
        @Override public int available() throws IOException { return (int) Math.min(left, in.available()); }
        @Override public int read() throws IOException { if (left <= 0) return -1; int b = super.read(); if (b >= 0) left--; return b; }
        @Override public int read(byte[] buffer, int offset, int length) throws IOException {
            // The read length is clamped to left, and -1 is returned once the limit is used up,
            // even if the underlying stream has more.
            if (left <= 0) return -1; int read = in.read(buffer, offset, (int) Math.min(left, length));
            if (read > 0) left -= read; return read;
        }
        /**
         * Skipping is clamped the same way, so it cannot move past the limit.
         */
        @Override public long skip(long value) throws IOException { long skipped = in.skip(Math.min(left, value)); left -= skipped; return skipped; }
    }
    void refreshStatus() {
        if (gameStatus == null) return;
        // Shown as online only when the service exists and its online flag is set.
        boolean ready = TogetherService.instance != null && TogetherService.instance.online;
        gameStatus.setText(ready ? "в сети" : "не в сети");
        gameStatus.setTextColor(ready ? MainActivity.GREEN : MainActivity.MUTED);
    }
    void confirmExit() {
        // The positive button returns to the gallery; the negative one just dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle("Выйти из игры?").setMessage("Ты вернёшься к списку игр.")
                .setNegativeButton("Продолжить", null).setPositiveButton("Выйти", (d, w) -> gallery()).show();
    }
    /**
     * The url is unused; the call reopens checkers, which rebuilds the WebView.
     */
    void acceptLogin(Uri url) { open("checkers"); }
    /**
     * parseResult turns the activity result into the URI array, or null on cancel. Clearing upload
     * makes any later result do nothing.
     */
    void fileResult(int result, Intent data) { if (upload != null) { upload.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result, data)); upload = null; } }
    void pause() { if (web != null) web.onPause(); }
    void resume() { if (web != null) web.onResume(); }
    /**
     * Answers a pending chooser with null, destroys the WebView and stops the network pool.
     */
    void destroy() { if (upload != null) upload.onReceiveValue(null); if (web != null) { web.destroy(); web = null; } network.shutdown(); }
    /**
     * Returns false on the gallery so the caller handles back itself; inside a game it asks for
     * confirmation and consumes the press.
     */
    boolean back() {
        if (game.isEmpty()) return false;
        confirmExit(); return true;
    }
}
