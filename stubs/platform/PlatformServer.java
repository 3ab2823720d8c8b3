/*
 * Stand-in for the GarnoRix platform API, a server that can't be had here. It keeps all state in
 * memory (per instance) and is meant for local runs and tests: accounts, friends and requests,
 * blocks, 1:1 messages, rooms and invites, with the rules and error codes the mod expects.
 * Every answer is computed from the stored state. Requests are handled one at a time, so the
 * state needs no other locking. Run: java platform.PlatformServer [PORT] (default 8080).
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request goes through handle, which wraps dispatch: a thrown Fail becomes its status with an
 * error object, and any other runtime exception becomes a 500 "internal" answer. dispatch strips
 * the prefix and trailing slashes, splits the path into segments and parses a POST body. It lets
 * register and restore through without a token, and resolves every other call to an account
 * through the bearer token in byToken. It then tries the method-and-pattern routes in order and
 * calls the first handler that matches. register and restore keep accounts and byToken in step,
 * and friendships are written on both sides. Presence rests on seen: once it is set to -1, only
 * GET me or a room heartbeat stamps it again, and online means stamped within the last minute.
 */
public final class PlatformServer {
    private static final String PREFIX = "/garnorix/v1/";
    private static final String TUNNEL_HOST = "localhost";
    private static final int FRP_SERVER_PORT = 7000;
    private static final long ONLINE_MS = 60_000L;
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final class Account {
        String id, code, mcName, token, recovery, publicKey;
        long seen; // last authenticated request (ms); -1 after going offline, until GET /me or a room heartbeat
    }

    private record Request(String id, String from, String to) {
    }

    private record Room(String id, String owner, int port, String frpToken, Set<String> banned) {
    }

    private static final class Invite {
        String id, room, from, to, status = "pending";
    }

    private record Message(String id, String from, String to, String text, long at, boolean encrypted) {
    }

    /** An answer with an error status: {"error":{"code":C,"message":M}}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>(); // blocker -> blocked
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>(); // open rooms only
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> read = new HashSet<>(); // ids of messages the addressee has read
    private long seq;
    private int nextRemotePort = 20000;

    /** Starts a new server (fresh state) on localhost; port 0 picks any free port. */
    public static HttpServer start(int port) throws IOException {
        PlatformServer state = new PlatformServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/garnorix/v1");
    }

    // —— HTTP ——

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            out = dispatch(ex);
        } catch (Fail f) {
            status = f.status;
            out = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = error("internal", e.toString());
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("content-type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(PREFIX)) {
            throw new Fail(404, "not_found", "unknown path");
        }
        String[] seg = path.substring(PREFIX.length()).replaceAll("/+$", "").split("/");
        String method = ex.getRequestMethod();
        JsonObject body = "POST".equals(method) ? body(ex) : new JsonObject();

        if (matches(method, seg, "POST", "accounts/register")) return register(body);
        if (matches(method, seg, "POST", "accounts/restore")) return restore(body);

        String auth = ex.getRequestHeaders().getFirst("authorization");
        Account me = auth != null && auth.startsWith("Bearer ") ? byToken.get(auth.substring(7).trim()) : null;
        if (me == null) {
            throw new Fail(401, "unauthorized", "missing or unknown token");
        }
        if (me.seen >= 0 || matches(method, seg, "GET", "me") || matches(method, seg, "POST", "rooms/*/heartbeat")) {
            me.seen = System.currentTimeMillis();
        }
        String arg = seg.length > 1 ? seg[1] : null;

        if (matches(method, seg, "GET", "me")) return accountJson(me, true);
        if (matches(method, seg, "POST", "me/key")) {
            me.publicKey = str(body, "publicKey");
            return new JsonObject();
        }
        if (matches(method, seg, "POST", "presence/offline")) {
            me.seen = -1;
            return new JsonObject();
        }
        if (matches(method, seg, "GET", "friends")) return friendList(me);
        if (matches(method, seg, "DELETE", "friends/*")) return unfriend(me, arg);
        if (matches(method, seg, "POST", "friends/requests")) return sendRequest(me, body);
        if (matches(method, seg, "GET", "friends/requests")) return incoming(me);
        if (matches(method, seg, "POST", "friends/requests/*/accept")) return answerRequest(me, seg[2], true);
        if (matches(method, seg, "POST", "friends/requests/*/decline")) return answerRequest(me, seg[2], false);
        if (matches(method, seg, "GET", "blocks")) return blockList(me);
        if (matches(method, seg, "POST", "blocks")) return block(me, body);
        if (matches(method, seg, "DELETE", "blocks/*")) return unblock(me, arg);
        if (matches(method, seg, "POST", "rooms")) return openRoom(me);
        if (matches(method, seg, "DELETE", "rooms/*")) return closeRoom(me, arg);
        if (matches(method, seg, "POST", "rooms/*/heartbeat")) {
            ownedRoom(me, arg);
            return new JsonObject();
        }
        if (matches(method, seg, "POST", "rooms/*/invite")) return invite(me, arg, body);
        if (matches(method, seg, "POST", "rooms/*/ban")) {
            ownedRoom(me, arg).banned().add(str(body, "mcName"));
            return new JsonObject();
        }
        if (matches(method, seg, "POST", "rooms/*/access")) return access(me, arg);
        if (matches(method, seg, "GET", "invites")) return inviteList(me);
        if (matches(method, seg, "POST", "invites/*/accept")) return answerInvite(me, arg, true);
        if (matches(method, seg, "POST", "invites/*/decline")) return answerInvite(me, arg, false);
        if (matches(method, seg, "POST", "messages")) return sendMessage(me, body);
        if (matches(method, seg, "GET", "messages/unread")) return unread(me);
        if (matches(method, seg, "GET", "messages/*")) return conversation(me, arg);
        throw new Fail(404, "not_found", "unknown path");
    }

    /** Method and path segments against a pattern; "*" matches any one segment. */
    private static boolean matches(String method, String[] seg, String wantMethod, String pattern) {
        String[] want = pattern.split("/");
        if (!method.equals(wantMethod) || want.length != seg.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (seg[i].isEmpty() || (!want[i].equals("*") && !want[i].equals(seg[i]))) {
                return false;
            }
        }
        return true;
    }

    // —— accounts ——

    private JsonObject register(JsonObject body) {
        Account a = new Account();
        a.mcName = str(body, "mcName");
        a.publicKey = str(body, "publicKey");
        a.id = nextId("a");
        do {
            a.code = randomCode(8);
        } while (findByCode(a.code) != null);
        a.recovery = randomCode(16);
        a.token = newToken();
        accounts.put(a.id, a);
        byToken.put(a.token, a);
        return obj("accountId", a.id, "identityCode", a.code, "token", a.token, "recoveryCode", a.recovery);
    }

    private JsonObject restore(JsonObject body) {
        String code = str(body, "code");
        String recovery = str(body, "recoveryCode");
        if (!recovery.matches("[0-9A-Z]{16}")) {
            throw new Fail(400, "invalid_recovery", "recovery code must be 16 of 0-9A-Z");
        }
        Account a = findByCode(code);
        if (a == null) {
            throw new Fail(404, "not_found", "no such identity code");
        }
        if (!a.recovery.equals(recovery)) {
            throw new Fail(403, "bad_recovery", "wrong recovery code");
        }
        // a fresh token; the old one stops working
        byToken.remove(a.token);
        a.token = newToken();
        byToken.put(a.token, a);
        JsonObject out = accountJson(a, true);
        out.addProperty("token", a.token);
        out.addProperty("recoveryCode", a.recovery);
        return out;
    }

    // —— friends and requests ——

    private JsonObject friendList(Account me) {
        JsonArray list = new JsonArray();
        for (String id : set(friends, me.id)) {
            Account f = accounts.get(id);
            JsonObject o = accountJson(f, true);
            o.addProperty("online", online(f));
            o.addProperty("joinable", roomOf(f.id) != null);
            list.add(o);
        }
        return obj("friends", list);
    }

    private JsonObject unfriend(Account me, String id) {
        if (!set(friends, me.id).remove(id)) {
            throw new Fail(404, "not_found", "not a friend");
        }
        set(friends, id).remove(me.id);
        return new JsonObject();
    }

    private JsonObject sendRequest(Account me, JsonObject body) {
        Account to = findByCode(str(body, "code"));
        if (to == null) {
            throw new Fail(404, "not_found", "no such identity code");
        }
        if (to == me) {
            throw new Fail(403, "self", "cannot add yourself");
        }
        if (set(friends, me.id).contains(to.id)) {
            throw new Fail(409, "already_friends", "already friends");
        }
        if (blocked(me.id, to.id)) {
            throw new Fail(403, "blocked", "blocked");
        }
        for (Request r : requests.values()) {
            if (r.from().equals(me.id) && r.to().equals(to.id)) {
                throw new Fail(409, "pending_outgoing", "request already sent");
            }
            if (r.from().equals(to.id) && r.to().equals(me.id)) {
                throw new Fail(409, "pending_incoming", "they already sent you a request");
            }
        }
        Request r = new Request(nextId("q"), me.id, to.id);
        requests.put(r.id(), r);
        return obj("requestId", r.id(), "to", accountJson(to, false));
    }

    private JsonObject incoming(Account me) {
        JsonArray list = new JsonArray();
        for (Request r : requests.values()) {
            if (r.to().equals(me.id)) {
                Account from = accounts.get(r.from());
                list.add(obj("requestId", r.id(), "identityCode", from.code, "mcName", from.mcName));
            }
        }
        return obj("incoming", list);
    }

    /** Only the addressee may answer; accepting makes the two friends. */
    private JsonObject answerRequest(Account me, String id, boolean accept) {
        Request r = requests.get(id);
        if (r == null || !r.to().equals(me.id)) {
            throw new Fail(404, "not_found", "no such request");
        }
        requests.remove(id);
        if (accept) {
            set(friends, r.from()).add(r.to());
            set(friends, r.to()).add(r.from());
        }
        return new JsonObject();
    }

    // —— blocks ——

    private JsonObject blockList(Account me) {
        JsonArray list = new JsonArray();
        for (String id : set(blocks, me.id)) {
            list.add(accountJson(accounts.get(id), false));
        }
        return obj("blocks", list);
    }

    /** Blocking also ends the friendship and any requests between the two. */
    private JsonObject block(Account me, JsonObject body) {
        Account other = account(str(body, "accountId"));
        if (other == me) {
            throw new Fail(403, "self", "cannot block yourself");
        }
        set(blocks, me.id).add(other.id);
        set(friends, me.id).remove(other.id);
        set(friends, other.id).remove(me.id);
        requests.values().removeIf(r -> r.from().equals(me.id) && r.to().equals(other.id)
                || r.from().equals(other.id) && r.to().equals(me.id));
        return new JsonObject();
    }

    private JsonObject unblock(Account me, String id) {
        if (!set(blocks, me.id).remove(id)) {
            throw new Fail(404, "not_found", "not blocked");
        }
        return new JsonObject();
    }

    // —— rooms and invites ——

    /** One open room per owner: opening again replaces the old one. */
    private JsonObject openRoom(Account me) {
        Room old = roomOf(me.id);
        if (old != null) {
            rooms.remove(old.id());
        }
        Room room = new Room(nextId("r"), me.id, nextRemotePort++, randomCode(24), new LinkedHashSet<>());
        rooms.put(room.id(), room);
        JsonObject frp = obj("serverAddr", TUNNEL_HOST, "serverPort", FRP_SERVER_PORT, "token", room.frpToken(),
                "proxyName", "garnorix-" + room.id(), "remotePort", room.port());
        JsonObject out = roomJson(room);
        out.add("frp", frp);
        return out;
    }

    private JsonObject closeRoom(Account me, String id) {
        rooms.remove(ownedRoom(me, id).id());
        return new JsonObject();
    }

    private JsonObject invite(Account me, String roomId, JsonObject body) {
        Room room = ownedRoom(me, roomId);
        Account to = account(str(body, "accountId"));
        if (!set(friends, me.id).contains(to.id)) {
            throw new Fail(403, "not_friends", "you can only invite friends");
        }
        Invite inv = new Invite();
        inv.id = nextId("i");
        inv.room = room.id();
        inv.from = me.id;
        inv.to = to.id;
        invites.put(inv.id, inv);
        return obj("inviteId", inv.id);
    }

    private JsonObject access(Account me, String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new Fail(404, "not_found", "room is closed");
        }
        if (room.banned().contains(me.mcName)) {
            throw new Fail(403, "room_banned", "banned from this room");
        }
        return roomJson(room);
    }

    /** Invites to the caller in rooms still open, not declined. */
    private JsonObject inviteList(Account me) {
        JsonArray list = new JsonArray();
        for (Invite inv : invites.values()) {
            Room room = rooms.get(inv.room);
            if (inv.to.equals(me.id) && room != null && !"declined".equals(inv.status)) {
                JsonObject o = roomJson(room);
                o.addProperty("inviteId", inv.id);
                o.addProperty("status", inv.status);
                o.add("from", accountJson(accounts.get(inv.from), false));
                list.add(o);
            }
        }
        return obj("invites", list);
    }

    private JsonObject answerInvite(Account me, String id, boolean accept) {
        Invite inv = invites.get(id);
        Room room = inv == null ? null : rooms.get(inv.room);
        if (inv == null || !inv.to.equals(me.id) || room == null || "declined".equals(inv.status)) {
            throw new Fail(404, "not_found", "no such invite");
        }
        inv.status = accept ? "accepted" : "declined";
        return accept ? roomJson(room) : new JsonObject();
    }

    // —— messages ——

    private JsonObject sendMessage(Account me, JsonObject body) {
        Account to = account(str(body, "toAccountId"));
        String text = str(body, "text");
        boolean encrypted = false;
        if (body.has("encrypted")) {
            JsonElement e = body.get("encrypted");
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
                throw new Fail(400, "bad_request", "encrypted must be a boolean");
            }
            encrypted = e.getAsBoolean();
        }
        if (to == me) {
            throw new Fail(403, "self", "cannot message yourself");
        }
        if (blocked(me.id, to.id)) {
            throw new Fail(403, "blocked", "blocked");
        }
        Message m = new Message(nextId("m"), me.id, to.id, text, System.currentTimeMillis() / 1000L, encrypted);
        messages.add(m);
        return obj("id", m.id());
    }

    /** The conversation in order; the peer's messages to the caller become read. */
    private JsonObject conversation(Account me, String peerId) {
        Account peer = account(peerId);
        JsonArray list = new JsonArray();
        for (Message m : messages) {
            boolean mine = m.from().equals(me.id) && m.to().equals(peer.id);
            boolean theirs = m.from().equals(peer.id) && m.to().equals(me.id);
            if (mine || theirs) {
                list.add(obj("id", m.id(), "fromId", m.from(), "text", m.text(), "createdAt", m.at(),
                        "encrypted", m.encrypted()));
                if (theirs) {
                    read.add(m.id());
                }
            }
        }
        return obj("peer", obj("online", online(peer), "publicKey", peer.publicKey), "messages", list);
    }

    /** Unread messages to the caller grouped by sender, the latest sender first. */
    private JsonObject unread(Account me) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.to().equals(me.id) && !read.contains(m.id())) {
                counts.merge(m.from(), 1, Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.add(obj("accountId", e.getKey(), "mcName", accounts.get(e.getKey()).mcName, "count", e.getValue()));
            total += e.getValue();
        }
        return obj("total", total, "conversations", list);
    }

    // —— helpers ——

    private boolean online(Account a) {
        return System.currentTimeMillis() - a.seen < ONLINE_MS;
    }

    private boolean blocked(String a, String b) {
        return set(blocks, a).contains(b) || set(blocks, b).contains(a);
    }

    private Room roomOf(String owner) {
        for (Room r : rooms.values()) {
            if (r.owner().equals(owner)) {
                return r;
            }
        }
        return null;
    }

    private Room ownedRoom(Account me, String id) {
        Room room = rooms.get(id);
        if (room == null) {
            throw new Fail(404, "not_found", "no such room");
        }
        if (!room.owner().equals(me.id)) {
            throw new Fail(403, "forbidden", "not your room");
        }
        return room;
    }

    private Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Fail(404, "not_found", "no such account");
        }
        return a;
    }

    private Account findByCode(String code) {
        for (Account a : accounts.values()) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    /** {roomId, host, port}: where a room is reached. */
    private static JsonObject roomJson(Room room) {
        return obj("roomId", room.id(), "host", TUNNEL_HOST, "port", room.port());
    }

    /** {accountId, mcName}, with identityCode when full. */
    private static JsonObject accountJson(Account a, boolean full) {
        JsonObject o = obj("accountId", a.id);
        if (full) {
            o.addProperty("identityCode", a.code);
        }
        o.addProperty("mcName", a.mcName);
        return o;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    private String randomCode(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    private String newToken() {
        String token;
        do {
            token = randomCode(32);
        } while (byToken.containsKey(token));
        return token;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // falls through to bad_request
        }
        throw new Fail(400, "bad_request", "body must be a JSON object");
    }

    /** A required, non-blank string field. */
    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || e.getAsString().isBlank()) {
            throw new Fail(400, "bad_request", "missing field " + key);
        }
        return e.getAsString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject error(String code, String message) {
        return obj("error", obj("code", code, "message", message));
    }
}
