// Stands in for the app's server (the hosts service.example and chat-service.example): a small HTTP
// server on 127.0.0.1 that keeps its data in memory and answers the calls the app makes: sign-in,
// the native event channel, the classic chat page, avatars, schedules and the game servers.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Server {
    /** How long a long poll is held before it answers with no events. */
    public static long pollMillis = 20_000;
    /** An account stays online this long after its last poll ended. */
    public static long onlineMillis = 30_000;

    static final class Account {
        String id, token, code, name;
        long avatarVersion;
        byte[] avatar;
        String pairId = "";                                    // the selected pair, "" if none
        final Map<String, String> friends = new LinkedHashMap<>(); // friend id -> pair id
        final List<JSONObject> log = new ArrayList<>();        // events; cursor = base + index
        long base;
        int polls;
        long lastPoll, lastSeen, touches;
        boolean online;
        JSONObject schedule;
    }

    record Message(String from, String text, long at) {}

    static final class Pair {
        String id, a, b;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        String last = "", lastFrom = "";
        long lastAt;
        String other(String me) { return a.equals(me) ? b : a; }
    }

    record Reply(int status, String type, byte[] body, String location, String cookie) {}

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private final Map<String, Pair> pairs = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();   // classic cookie -> account
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> games = new LinkedHashMap<>();
    private final Map<String, String> demolution = new HashMap<>();   // pair id -> session id
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        server.ticker.scheduleWithFixedDelay(server::tick, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        ticker.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { reply = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body); }
        } catch (JSONException e) {
            reply = text(400, "Bad JSON: " + e.getMessage());
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
        if (reply.cookie() != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        try {
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } finally {
            ex.close();
        }
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null, null);
    }

    private static Reply json(JSONObject body) { return json(200, body); }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null, null);
    }

    private static Reply redirect(int status, String location, String cookie) {
        return new Reply(status, "text/plain", new byte[0], location, cookie);
    }

    private static JSONObject object(byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String part : encoded.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder out = new StringBuilder();
        for (byte b : raw) out.append(String.format("%02x", b));
        return out.toString();
    }

    private Reply route(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if (method.equals("POST") && path.equals("/together/auth/register")) return register(object(body));
        if (path.startsWith("/together/classic/")) return classic(ex, method, path, body);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Account me = auth != null && auth.startsWith("Bearer ") ? byToken.get(auth.substring(7).trim()) : null;
        if (me == null) return text(401, "Unauthorized");
        if (path.equals("/together/native/events")) {
            if (method.equals("GET")) return poll(me, form(ex.getRequestURI().getRawQuery()).getOrDefault("cursor", ""));
            if (method.equals("POST")) return json(new JSONObject().put("events", command(me, object(body))));
        }
        if (method.equals("PUT") && path.equals("/together/profile/avatar")) {
            me.avatar = body;
            me.avatarVersion++;
            pushState(me);
            pushFriends(me);
            return json(new JSONObject().put("avatarVersion", me.avatarVersion));
        }
        if (method.equals("GET") && path.startsWith("/together/profile/avatar/")) {
            Account owner = accounts.get(path.substring("/together/profile/avatar/".length()));
            if (owner == null || owner.avatar == null) return text(404, "No avatar");
            return new Reply(200, "image/jpeg", owner.avatar, null, null);
        }
        if (method.equals("PUT") && path.equals("/together/schedule")) {
            long now = System.currentTimeMillis();
            me.schedule = object(body).put("updatedAt", now);
            return json(new JSONObject().put("updatedAt", now));
        }
        if (method.equals("GET") && path.startsWith("/together/schedule/")) {
            String friendId = path.substring("/together/schedule/".length());
            if (!me.friends.containsKey(friendId)) return json(403, new JSONObject().put("error", "Нет доступа"));
            JSONObject plan = accounts.get(friendId).schedule;
            return json(plan == null ? new JSONObject().put("empty", true) : plan);
        }
        if (path.startsWith("/together/game-api/api/"))
            return games(me, method, path.substring("/together/game-api/api/".length()), body);
        if (method.equals("POST") && path.startsWith("/together/games/demolution/"))
            return demolution(me, path.substring("/together/games/demolution/".length()), object(body));
        return text(404, "Not found");
    }

    // ---- accounts and state ----

    private Reply register(JSONObject body) throws JSONException {
        Account a = new Account();
        a.id = UUID.randomUUID().toString();
        a.token = token(24);
        do a.code = String.format("%06d", random.nextInt(1_000_000)); while (byCode.containsKey(a.code));
        String name = body.optString("name").trim();
        a.name = name.isEmpty() ? "Друг" : name;
        accounts.put(a.id, a);
        byToken.put(a.token, a);
        byCode.put(a.code, a);
        return json(new JSONObject().put("token", a.token).put("id", a.id).put("code", a.code));
    }

    private JSONObject user(Account a) throws JSONException {
        return new JSONObject().put("id", a.id).put("name", a.name).put("avatarVersion", a.avatarVersion)
                .put("online", a.online).put("lastSeen", a.lastSeen);
    }

    private JSONObject state(Account a) throws JSONException {
        JSONObject state = new JSONObject().put("name", a.name).put("meId", a.id).put("code", a.code)
                .put("avatarVersion", a.avatarVersion).put("pairId", a.pairId);
        JSONArray friends = new JSONArray();
        for (Map.Entry<String, String> entry : a.friends.entrySet()) {
            Account friend = accounts.get(entry.getKey());
            Pair pair = pairs.get(entry.getValue());
            if (pair.id.equals(a.pairId)) state.put("partner", user(friend));
            friends.put(user(friend).put("pairId", pair.id).put("lastMessage", pair.last)
                    .put("lastMine", a.id.equals(pair.lastFrom)).put("lastAt", pair.lastAt)
                    .put("unread", pair.unread.getOrDefault(a.id, 0)));
        }
        return state.put("friends", friends);
    }

    private JSONObject stateEvent(Account a) throws JSONException {
        return new JSONObject().put("type", "state").put("state", state(a));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("type", "error").put("message", message);
    }

    private JSONObject notify(String event, Account from, String text, String pairId) throws JSONException {
        return new JSONObject().put("type", "notify").put("event", event).put("title", from.name)
                .put("text", text).put("pairId", pairId);
    }

    // ---- the native event channel ----

    private void push(Account a, JSONObject event) {
        a.log.add(event);
        if (a.log.size() > 1000) {
            a.log.subList(0, 500).clear();
            a.base += 500;
        }
        notifyAll();
    }

    private void pushState(Account a) throws JSONException { push(a, stateEvent(a)); }

    private void pushFriends(Account a) throws JSONException {
        for (String id : a.friends.keySet()) pushState(accounts.get(id));
    }

    /** Runs every second: an account that stopped polling long enough goes offline. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        try {
            for (Account a : accounts.values())
                if (a.online && a.polls == 0 && now - a.lastPoll >= onlineMillis) {
                    a.online = false;
                    a.lastSeen = now;
                    pushFriends(a);
                }
        } catch (JSONException ignored) {}
    }

    /** Answers at once for an empty or unknown cursor; otherwise waits for new events up to pollMillis. */
    private Reply poll(Account a, String cursor) throws Exception {
        a.polls++;
        a.lastPoll = System.currentTimeMillis();
        if (!a.online) {
            a.online = true;
            pushFriends(a);
        }
        try {
            long at = -1;
            try { at = Long.parseLong(cursor); } catch (NumberFormatException ignored) {}
            JSONArray events = new JSONArray();
            if (at < a.base || at > a.base + a.log.size()) {
                events.put(stateEvent(a));
            } else {
                long end = System.currentTimeMillis() + pollMillis;
                for (long left = pollMillis; a.base + a.log.size() <= at && left > 0; left = end - System.currentTimeMillis())
                    wait(left);
                for (JSONObject event : a.log.subList((int) Math.max(0, at - a.base), a.log.size())) events.put(event);
            }
            return json(new JSONObject().put("cursor", String.valueOf(a.base + a.log.size())).put("events", events));
        } finally {
            a.polls--;
            a.lastPoll = System.currentTimeMillis();
        }
    }

    private JSONArray command(Account me, JSONObject cmd) throws JSONException {
        JSONArray reply = new JSONArray();
        switch (cmd.optString("type")) {
            case "state":
                break;
            case "touch": {
                if (me.pairId.isEmpty()) return reply.put(error("Друг не выбран"));
                Account partner = accounts.get(pairs.get(me.pairId).other(me.id));
                push(partner, new JSONObject().put("type", "touch").put("phase", cmd.optString("phase"))
                        .put("emoji", cmd.optString("emoji")).put("from", me.id).put("name", me.name)
                        .put("id", me.id + ":" + ++me.touches));
                return reply;
            }
            case "select": {
                String pairId = cmd.optString("pairId");
                if (!pairId.isEmpty() && !me.friends.containsValue(pairId)) return reply.put(error("Пара не найдена"));
                me.pairId = pairId;
                break;
            }
            case "rename": {
                String name = cmd.optString("name").trim();
                if (!name.isEmpty()) me.name = name;
                pushFriends(me);
                break;
            }
            case "pair": {
                Account friend = byCode.get(cmd.optString("code").trim());
                if (friend == null || friend == me) return reply.put(error("Код не найден"));
                String pairId = me.friends.get(friend.id);
                if (pairId == null) {
                    Pair pair = new Pair();
                    pair.id = UUID.randomUUID().toString();
                    pair.a = me.id;
                    pair.b = friend.id;
                    pairs.put(pair.id, pair);
                    me.friends.put(friend.id, pair.id);
                    friend.friends.put(me.id, pair.id);
                    if (friend.pairId.isEmpty()) friend.pairId = pair.id;
                    pairId = pair.id;
                }
                me.pairId = pairId;
                pushState(friend);
                break;
            }
            case "remove": {
                Account friend = accounts.get(cmd.optString("friendId"));
                String pairId = friend == null ? null : me.friends.remove(friend.id);
                if (pairId != null) {
                    friend.friends.remove(me.id);
                    pairs.remove(pairId);
                    demolution.remove(pairId);
                    if (me.pairId.equals(pairId)) me.pairId = "";
                    if (friend.pairId.equals(pairId)) friend.pairId = "";
                    pushState(friend);
                }
                break;
            }
            default:
                return reply.put(error("Неизвестная команда"));
        }
        return reply.put(stateEvent(me));
    }

    // ---- the classic chat page ----

    private Reply classic(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if (method.equals("POST") && path.equals("/together/classic/session")) {
            Account a = byToken.get(form(new String(body, StandardCharsets.UTF_8)).getOrDefault("token", ""));
            if (a == null) return text(401, "Unauthorized");
            String session = token(16);
            sessions.put(session, a);
            return redirect(302, "/together/classic/", "session=" + session + "; Path=/together/classic; HttpOnly");
        }
        if (method.equals("GET") && path.startsWith("/together/classic/file/")) {
            byte[] file = files.get(path.substring("/together/classic/file/".length()));
            if (file == null) return text(404, "Not found");
            String type = URLConnection.guessContentTypeFromName(path);
            return new Reply(200, type == null ? "application/octet-stream" : type, file, null, null);
        }
        Account me = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String cookie : cookies.split(";\\s*"))
                if (cookie.startsWith("session=")) me = sessions.get(cookie.substring(8));
        if (me == null) return text(401, "Нет сессии");
        Pair pair = pairs.get(me.pairId);
        if (method.equals("GET") && path.equals("/together/classic/")) {
            if (pair != null && pair.unread.getOrDefault(me.id, 0) > 0) {
                pair.unread.put(me.id, 0);
                pushState(me);
            }
            return new Reply(200, "text/html; charset=utf-8", page(me, pair).getBytes(StandardCharsets.UTF_8), null, null);
        }
        if (method.equals("POST") && path.equals("/together/classic/message")) {
            String text = form(new String(body, StandardCharsets.UTF_8)).getOrDefault("text", "").trim();
            if (pair != null && !text.isEmpty()) {
                long now = System.currentTimeMillis();
                Account partner = accounts.get(pair.other(me.id));
                pair.messages.add(new Message(me.id, text, now));
                pair.last = text;
                pair.lastFrom = me.id;
                pair.lastAt = now;
                pair.unread.merge(partner.id, 1, Integer::sum);
                pushState(me);
                pushState(partner);
                push(partner, notify("notification", me, text, pair.id));
            }
            return redirect(303, "/together/classic/", null);
        }
        if (method.equals("POST") && path.equals("/together/classic/file")) {
            String name = form(ex.getRequestURI().getRawQuery()).getOrDefault("name", "file").replaceAll("[^\\p{L}\\p{N}._-]", "_");
            String key = token(8) + "-" + name;
            files.put(key, body);
            return json(new JSONObject().put("url", "/together/classic/file/" + URLEncoder.encode(key, StandardCharsets.UTF_8)));
        }
        return text(404, "Not found");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String page(Account me, Pair pair) {
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Чат</title></head><body>");
        if (pair == null) return html.append("<p>Друг не выбран</p></body></html>").toString();
        Account partner = accounts.get(pair.other(me.id));
        html.append("<h1>").append(escape(partner.name)).append("</h1><div id=\"messages\">");
        for (Message m : pair.messages) {
            String text = escape(m.text());
            if (m.text().startsWith("/together/classic/file/"))
                text = "<a href=\"" + text + "\">" + escape(URLDecoder.decode(m.text().substring(23), StandardCharsets.UTF_8)) + "</a>";
            html.append("<p class=\"").append(m.from().equals(me.id) ? "mine" : "theirs").append("\"><b>")
                    .append(escape(accounts.get(m.from()).name)).append(":</b> ").append(text).append("</p>");
        }
        return html.append("</div><form method=\"post\" action=\"/together/classic/message\" accept-charset=\"utf-8\">"
                + "<input name=\"text\" autocomplete=\"off\"><button>Отправить</button></form>"
                + "<input type=\"file\" id=\"file\" multiple><script>"
                + "document.getElementById('file').onchange=async e=>{for(const f of e.target.files){"
                + "const r=await fetch('/together/classic/file?name='+encodeURIComponent(f.name),{method:'POST',body:f});"
                + "await fetch('/together/classic/message',{method:'POST',body:new URLSearchParams({text:(await r.json()).url})});}"
                + "location.reload();};</script></body></html>").toString();
    }

    // ---- the game servers ----

    private JSONObject player(Account a) throws JSONException {
        return new JSONObject().put("id", a.id).put("name", a.name).put("displayName", a.name);
    }

    private Reply games(Account me, String method, String path, byte[] body) throws Exception {
        if (method.equals("GET") && path.equals("social/friends")) {
            JSONArray friends = new JSONArray();
            for (String id : me.friends.keySet()) friends.put(player(accounts.get(id)));
            return json(new JSONObject().put("friends", friends));
        }
        if (method.equals("GET") && path.startsWith("social/users/")) {
            Account a = accounts.get(path.substring("social/users/".length()));
            return a == null ? json(404, new JSONObject().put("error", "Нет такого пользователя")) : json(player(a));
        }
        if (path.equals("checkers/games")) {
            if (method.equals("GET")) {
                JSONArray mine = new JSONArray();
                for (JSONObject g : games.values())
                    if (me.id.equals(g.getString("red")) || me.id.equals(g.getString("black"))) mine.put(g);
                return json(new JSONObject().put("games", mine));
            }
            String friendId = object(body).optString("friendId");
            if (!me.friends.containsKey(friendId)) return json(403, new JSONObject().put("error", "Это не друг"));
            JSONObject game = new JSONObject().put("id", UUID.randomUUID().toString()).put("red", me.id)
                    .put("black", friendId).put("moves", new JSONArray()).put("turn", me.id);
            games.put(game.getString("id"), game);
            push(accounts.get(friendId), notify("checkers_invite", me, "Зовёт играть в шашки", me.friends.get(friendId))
                    .put("gameId", game.getString("id")));
            return json(game);
        }
        if (path.startsWith("checkers/games/")) {
            String[] parts = path.substring("checkers/games/".length()).split("/");
            JSONObject game = games.get(parts[0]);
            if (game == null) return json(404, new JSONObject().put("error", "Нет такой игры"));
            String red = game.getString("red"), black = game.getString("black");
            if (!me.id.equals(red) && !me.id.equals(black)) return json(403, new JSONObject().put("error", "Не игрок"));
            if (parts.length == 1 && method.equals("GET")) return json(game);
            if (parts.length == 2 && parts[1].equals("moves") && method.equals("POST")) {
                Object move = object(body).opt("move");
                if (move == null) return json(400, new JSONObject().put("error", "Нет хода"));
                if (!me.id.equals(game.getString("turn"))) return json(409, new JSONObject().put("error", "Не твой ход"));
                String other = me.id.equals(red) ? black : red;
                game.getJSONArray("moves").put(move);
                game.put("turn", other);
                Account a = accounts.get(other);
                if (a != null) push(a, new JSONObject().put("type", "checkers")
                        .put("signal", new JSONObject().put("gameId", parts[0]).put("move", move)));
                return json(game);
            }
        }
        return text(404, "Not found");
    }

    /** One Demolution session per pair, so both friends land in the same one. */
    private Reply demolution(Account me, String action, JSONObject body) throws JSONException {
        String friendId = body.optString("friendId");
        String pairId = me.friends.get(friendId);
        if (pairId == null) return json(403, new JSONObject().put("error", "Это не друг"));
        String session = demolution.computeIfAbsent(pairId, k -> UUID.randomUUID().toString());
        if (action.equals("session")) return json(new JSONObject().put("sessionId", session).put("friendId", friendId));
        if (!action.equals("invite")) return text(404, "Not found");
        push(accounts.get(friendId), notify("checkers_invite", me, "Зовёт играть в Demolution", pairId)
                .put("sessionId", session));
        return json(new JSONObject().put("ok", true));
    }
}
