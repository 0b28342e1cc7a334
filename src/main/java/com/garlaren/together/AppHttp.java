package com.garlaren.together;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Calls to the app's server under origin + "/together", signed with the stored token. Always
 * called off the main thread.
 */
public final class AppHttp {
    static final String DEFAULT = "https://service.example";

    private AppHttp() {}

    public static final class Reply {
        public final int status; public final byte[] body;
        Reply(int status, byte[] body) { this.status = status; this.body = body; }
    }

    /** The server origin, a setting that runs and tests point at the local server stand-in. */
    public static String origin(Context c) { return TogetherService.preferences(c).getString("server", DEFAULT); }

    /** The chat pages live on their own host in production and under the same origin elsewhere. */
    static String chatOrigin(Context c) { String origin = origin(c); return origin.equals(DEFAULT) ? "https://chat-service.example" : origin; }

    /** The account's token, "" before sign-in. */
    public static String identity(Context c) { return TogetherService.preferences(c).getString("token", ""); }

    /** Answers the body of a 2xx reply and throws on any other status. */
    public static byte[] request(Context c, String path, String method, byte[] body, String contentType) throws Exception {
        Reply reply = exchange(c, path, method, body, contentType);
        if (reply.status / 100 != 2) throw new IOException("HTTP " + reply.status);
        return reply.body;
    }

    /** Answers status and body whatever the status; only transport failures throw. */
    public static Reply exchange(Context c, String path, String method, byte[] body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(origin(c) + "/together" + path).openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            String token = identity(c);
            if (!token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) { out.write(body); }
            }
            int status = connection.getResponseCode();
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (input != null) try (InputStream in = input) { in.transferTo(result); }
            return new Reply(status, result.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    /** With no token stored, one sign-in creates the account and stores its token. */
    static void signIn(Context c) throws Exception {
        if (!identity(c).isEmpty()) return;
        JSONObject account = new JSONObject(new String(request(c, "/auth/register", "POST",
                "{}".getBytes(StandardCharsets.UTF_8), "application/json"), StandardCharsets.UTF_8));
        TogetherService.preferences(c).edit().putString("token", account.getString("token")).apply();
    }
}
