/*
 * Shows the chat page for the current friend pair in a WebView, or a placeholder with a button to
 * the friend list when there is no pair. ensure() compares the pair id in the service state with
 * the one the page was opened for, and starts a new session when it changes. A session is a form
 * POST of the stored token, and onPageFinished marks the page loaded and reapplies the remembered
 * tab. The page calls back through the GarlarenAudio bridge, and every call that touches views
 * is posted to the UI thread. In-app voice recording and the page's own media permission requests
 * both end in finishPermission(), which waits while the activity is hidden. The owner must call
 * pause(), resume() and destroy() to follow the activity's lifecycle.
 */
package com.garlaren.together;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.HapticFeedbackConstants;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

final class ClassicView extends LinearLayout {
    final MainActivity activity;
    WebView web;
    /**
     * pairId is the pair the open session belongs to, with "" meaning none; tab is kept so it can
     * be applied again after every page load.
     */
    String pairId = "", tab = "chat";
    /**
     * True only after the main page has finished loading and until the next session() or
     * main-frame error; calls that need page functions check it first.
     */
    boolean loaded = false;
    /**
     * Set by the page through the bridge; while true, pause() leaves the WebView running.
     */
    boolean active = false;
    /**
     * Time of the last session POST; reconnect() and resume() only start another one more than
     * 5000 ms later.
     */
    long sessionAt = 0;
    /**
     * A pending file-chooser callback, answered with a result in fileResult() or with null when it
     * is replaced or the view is destroyed.
     */
    ValueCallback<Uri[]> upload;
    /**
     * At most one pending web permission request; an older one is denied when a new one arrives.
     */
    PermissionRequest permissionRequest;
    /**
     * Set when the page asks for native recording and cleared once finishPermission() starts it or
     * reports failure.
     */
    boolean pendingVoice = false;
    final NativeVoice voice = new NativeVoice(this);
    MediaGallery gallery;

    ClassicView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(MainActivity.BG);
    }

    /**
     * The tab is stored even when the page is not loaded yet, so onPageFinished can apply it
     * later.
     */
    void showTab(String value) {
        tab = value;
        ensure();
        if (loaded) web.evaluateJavascript("window.GarlarenShowTab&&window.GarlarenShowTab(" + JSONObject.quote(tab) + ")", null);
    }

    /**
     * Three outcomes: no pair tears down the WebView and shows the placeholder; the same pair with
     * a live WebView does nothing; a new or changed pair starts a session. Example: the page is
     * open for pair "a" and the service reports "b", so the gallery is closed, recording cancelled
     * and a new session posted.
     */
    void ensure() {
        TogetherService service = TogetherService.instance;
        // optJSONArray gives null when "friends" is absent, and the script then receives the
        // literal null.
        if (loaded && web != null && service != null) web.evaluateJavascript("window.GarlarenSetFriends&&window.GarlarenSetFriends(" + service.state.optJSONArray("friends") + ")", null);
        // A missing service is treated the same as having no pair.
        String current = service == null ? "" : service.state.optString("pairId");
        if (current.isEmpty()) {
            if (web != null) {
                if (gallery != null) gallery.close();
                voice.cancel();
                pendingVoice = false;
                // Pending page callbacks are answered before the page goes, as in destroy().
                if (permissionRequest != null) permissionRequest.deny();
                if (upload != null) upload.onReceiveValue(null);
                permissionRequest = null;
                upload = null;
                web.removeJavascriptInterface("GarlarenAudio");
                web.destroy();
                web = null;
                loaded = false;
            }
            removeAllViews();
            TextView label = activity.text("Добавь друга по коду, чтобы переписываться и разговаривать.", 18, MainActivity.MUTED);
            label.setPadding(activity.dp(24), activity.dp(36), activity.dp(24), activity.dp(24));
            addView(label);
            Button button = activity.button("Открыть список друзей", true);
            addView(button);
            button.setOnClickListener(view -> activity.pairDialog());
            pairId = "";
            return;
        }
        // A freshly created WebView always starts a session, even if pairId already holds the
        // current value.
        if (web == null) create();
        else if (current.equals(pairId)) return;
        else {
            if (gallery != null) gallery.close();
            voice.cancel();
            pendingVoice = false;
        }
        pairId = current;
        session();
    }

    /**
     * Builds the WebView with JavaScript and DOM storage on, file and content access off, mixed
     * content refused and third-party cookies off, then attaches the bridge, the clients and the
     * download handler.
     */
    void create() {
        removeAllViews();
        web = new WebView(activity);
        web.setBackgroundColor(MainActivity.BG);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // Media may start without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, false);
        // Bridge methods are called off the UI thread, so view work is posted with runOnUiThread,
        // and the posted code checks web again because the WebView may be destroyed by then.
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void keyboard(boolean show) {
                activity.runOnUiThread(() -> {
                    InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (show && web != null) input.showSoftInput(web, InputMethodManager.SHOW_IMPLICIT);
                    else if (web != null) input.hideSoftInputFromWindow(web.getWindowToken(), 0);
                });
            }
            @JavascriptInterface
            public void openDemolution(String sessionId) {
                // Only 36-character strings of lowercase hex digits and hyphens are passed on.
                if (sessionId.matches("[a-f0-9-]{36}")) activity.runOnUiThread(() -> activity.openDemolution(sessionId));
            }
            @JavascriptInterface
            public void openCheckers(String sessionId) {
                if (sessionId.matches("[a-f0-9-]{36}")) activity.runOnUiThread(() -> activity.openCheckers(sessionId));
            }

            @JavascriptInterface
            public void typing(boolean value) {
                activity.runOnUiThread(() -> activity.chats.typing(value));
            }
            // The result tells the page whether the app handled the sound. It returns true when
            // the sound is played natively or when button sounds are switched off, and false when
            // the user chose "original". The volume is clamped to 0..1, so 1.7 plays at 1 and -0.2
            // at 0.
            @JavascriptInterface
            public boolean sound(String event, double amount) {
                String selected = SoundCatalog.webEvent(event);
                if (selected.equals("buttons") && !activity.prefs.getBoolean("uiSounds", true)) return true;
                if (SoundSettings.selected(activity, selected).equals("original")) return false;
                activity.runOnUiThread(() -> {
                    if (activity.visible && web != null) {
                        activity.sounds.playSelected(selected, (float) Math.max(0, Math.min(1, amount)));
                    }
                });
                return true;
            }
            @JavascriptInterface
            public void copyText(String text) {
                activity.runOnUiThread(() -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Garlaren", text)));
            }
            @JavascriptInterface
            public void feedback() {
                activity.runOnUiThread(() -> {
                    if (web != null) web.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                });
            }
            // Marks recording as pending, then finishes at once if the microphone permission is
            // already held; otherwise it asks and the work waits for finishPermission().
            @JavascriptInterface public void startVoice() {
                activity.runOnUiThread(() -> {
                    if (!activity.visible || web == null) return;
                    pendingVoice = true;
                    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) finishPermission();
                    else activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 202);
                });
            }
            @JavascriptInterface public void stopVoice() {
                activity.runOnUiThread(voice::stop);
            }
            // CallControls is created on first use and not at all once the activity is finishing
            // or destroyed.
            @JavascriptInterface public void callControls(boolean call, boolean micMuted, boolean cam) {
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    if (activity.callControls == null) activity.callControls = new CallControls(activity);
                    activity.callControls.update(call, micMuted, cam);
                });
            }
            @JavascriptInterface
            public void active(boolean value) {
                activity.runOnUiThread(() -> {
                    active = value;
                    TogetherService service = TogetherService.instance;
                    // The service is told whether the page is doing audio in the foreground.
                    if (service != null) service.audioForeground(value);
                });
            }

            @JavascriptInterface
            public void tab(String value) {
                // Any other tab name is ignored.
                if (!value.equals("audio") && !value.equals("chat")) return;
                activity.runOnUiThread(() -> {
                    // Page 1 is the chat, page 2 the audio page.
                    int target = value.equals("audio") ? 2 : 1;
                    // Switching only happens between pages 1 and 2; for example, page 1 with
                    // "audio" shows page 2, while page 3 ignores the call.
                    if (activity.visible && (activity.page == 1 || activity.page == 2) && activity.page != target) {
                        if (target == 1) activity.conversation = true;
                        activity.showPage(target);
                    }
                });
            }
            @JavascriptInterface public void reconnect() {
                activity.runOnUiThread(() -> {
                    // Ignored within 5000 ms of the last session, so repeated calls post at most
                    // once per five seconds.
                    if (System.currentTimeMillis() - sessionAt > 5000) session();
                });
            }
        }, "GarlarenAudio");
        web.setWebChromeClient(new WebChromeClient() {
            @Override public Bitmap getDefaultVideoPoster() {
                // A 1x1 bitmap replaces the default video poster.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            @Override public void onPermissionRequest(PermissionRequest request) {
                activity.runOnUiThread(() -> {
                    // Denied when the origin fails the host check, the activity is hidden or the
                    // requested resources are not supported.
                    if (!trusted(request.getOrigin()) || !activity.visible || !WebMediaPermissions.supported(request.getResources())) {
                        request.deny();
                        return;
                    }
                    if (permissionRequest != null) permissionRequest.deny();
                    permissionRequest = request;
                    // If the app already holds every Android permission the resources need, the
                    // request is granted right away; otherwise the missing ones are requested.
                    String[] missing = WebMediaPermissions.missing(activity, request.getResources());
                    if (missing.length == 0) finishPermission();
                    else activity.requestPermissions(missing, 202);
                });
            }
            @Override public void onPermissionRequestCanceled(PermissionRequest request) {
                // Cleared only when the cancelled request is the one stored.
                if (permissionRequest == request) permissionRequest = null;
            }
            // Always returns true, so this view owns the callback; the previous callback gets null
            // so the page is not left waiting, and the chosen files arrive through fileResult().
            @Override public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (gallery != null) gallery.close();
                if (upload != null) upload.onReceiveValue(null);
                upload = callback;
                gallery = new MediaGallery(ClassicView.this);
                gallery.open();
                return true;
            }
        });
        web.setDownloadListener((url, agent, disposition, type, length) -> {
            Uri uri = Uri.parse(url);
            // Downloads are only accepted from the https host that passes the host check and from
            // paths under /together/classic/file/; anything else is dropped silently.
            if (!trusted(uri) || uri.getPath() == null || !uri.getPath().startsWith("/together/classic/file/")) return;
            try {
                String name = URLUtil.guessFileName(url, disposition, type);
                // DownloadManager fetches outside the WebView, so the page's cookie is copied into
                // the request, and the file lands in the app's external downloads folder.
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                        .setTitle(name)
                        .setMimeType(type)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, name);
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                activity.toast("Файл скачивается. Открой его из уведомления Android.");
            } catch (Exception ignored) {
                // Any exception while building or queuing the request only shows this message.
                activity.toast("Не удалось скачать файл");
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Navigation inside /together/classic/ on the checked host stays in the WebView;
                // everything else is blocked, and only https links the user tapped open outside
                // the app.
                if (trusted(uri) && uri.getPath() != null && uri.getPath().startsWith("/together/classic/")) return false;
                if (request.hasGesture() && "https".equals(uri.getScheme())) activity.external(uri);
                return true;
            }
            @Override public void onPageFinished(WebView view, String value) {
                Uri uri = Uri.parse(value);
                // Only the exact page path counts as loaded; the cookies are flushed so the
                // session is kept.
                if (trusted(uri) && "/together/classic/".equals(uri.getPath())) {
                    loaded = true;
                    CookieManager.getInstance().flush();
                    view.evaluateJavascript("window.GarlarenShowTab&&window.GarlarenShowTab(" + JSONObject.quote(tab) + ")", null);
                }
            }
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures clear loaded, which lets resume() post a new session
                // later.
                if (request.isForMainFrame()) {
                    loaded = false;
                    activity.toast("Не удалось загрузить чат. Проверь интернет и открой вкладку ещё раз.");
                }
            }
        });
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    boolean trusted(Uri uri) {
        // Requires the chat origin's scheme and exact host and port (AppHttp.chatOrigin);
        // subdomains, other ports and other schemes are rejected.
        Uri chat = Uri.parse(AppHttp.chatOrigin(activity));
        return chat.getScheme().equals(uri.getScheme()) && chat.getEncodedAuthority().equals(uri.getEncodedAuthority());
    }
    void session() {
        // Call controls leave the call (unmuted, camera on), even when no session is posted.
        if (activity.callControls != null) activity.callControls.update(false, false, true);
        String token = activity.prefs.getString("token", "");
        // Without a WebView or a stored token, loaded and sessionAt stay unchanged.
        if (web == null || token.isEmpty()) return;
        loaded = false;
        sessionAt = System.currentTimeMillis();
        web.postUrl(AppHttp.chatOrigin(activity) + "/together/classic/session", ("token=" + Uri.encode(token)).getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Shared finish step for native recording and web permission requests, run after a permission
     * check or on resume. Recording is handled first: if it is granted while the activity is
     * hidden, the method returns early, so any web request also waits.
     */
    void finishPermission() {
        boolean audio = !activity.isFinishing()
                && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (pendingVoice) {
            // A granted recording waits until the activity is visible again.
            if (audio && !activity.visible) return;
            pendingVoice = false;
            if (audio) voice.start();
            else voice.fail("Разреши доступ к микрофону в настройках Garlaren.");
        }
        // The web request is denied when the activity is finishing or any permission is missing,
        // granted when visible, and otherwise kept for resume().
        if (permissionRequest == null) return;
        String[] resources = permissionRequest.getResources();
        if (activity.isFinishing() || WebMediaPermissions.missing(activity, resources).length != 0) {
            permissionRequest.deny();
        } else if (activity.visible) {
            TogetherService service = TogetherService.instance;
            // Audio capture also puts the service's audio in the foreground before the grant.
            if (service != null && Arrays.asList(resources).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) service.audioForeground(true);
            permissionRequest.grant(resources);
        } else return;
        permissionRequest = null;
    }
    void fileResult(int result, Intent data) {
        // A result with no pending callback is ignored.
        if (upload != null) {
            upload.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result, data));
            upload = null;
        }
    }
    void endAudio() {
        // Leaves a joined room and stops a voice message that is still recording, using the page's
        // own state.
        if (web != null) web.evaluateJavascript("if(state.joined)leaveRoom();if(state.recording)stopRecordingVoiceMessage();", null);
        active = false;
    }

    void callAction(String action) {
        if (web != null) web.evaluateJavascript("window.GarlarenVideo&&window.GarlarenVideo.action(" + JSONObject.quote(action) + ")", null);
    }

    void callVisibility(boolean value) {
        // While a permission request is pending, only visibility=true is forwarded.
        if (web != null && (value || permissionRequest == null)) web.evaluateJavascript("window.GarlarenVideo&&window.GarlarenVideo.visibility(" + value + ")", null);
    }

    void pause() {
        // The WebView keeps running while audio is active, a recording is pending or a permission
        // request waits.
        if (web != null && !active && !pendingVoice && permissionRequest == null) web.onPause();
    }
    void resume() {
        if (web == null) return;
        web.onResume();
        // Finishes permission work that was held back while the activity was hidden.
        if (pendingVoice || permissionRequest != null) finishPermission();
        // An unloaded page gets a new session, but no more than once per 5000 ms.
        if (!loaded && System.currentTimeMillis() - sessionAt > 5000) session();
    }
    /**
     * Every pending callback is answered first: recording cancelled, permission denied and file
     * chooser given null, before the WebView is destroyed.
     */
    void destroy() {
        if (gallery != null) gallery.close();
        pendingVoice = false;
        voice.cancel();
        if (permissionRequest != null) permissionRequest.deny();
        if (upload != null) upload.onReceiveValue(null);
        if (web != null) {
            web.removeJavascriptInterface("GarlarenAudio");
            web.destroy();
            web = null;
        }
        TogetherService service = TogetherService.instance;
        if (service != null) service.audioForeground(false);
    }
}
