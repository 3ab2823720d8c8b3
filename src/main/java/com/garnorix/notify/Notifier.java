/*
 * Polls the API on a tick counter for invites, incoming friend requests and unread messages. Each
 * response goes to a handler that compares it with state kept from earlier polls. Invites and
 * requests are tracked by id sets. Unread messages are tracked by the previous total. Only new
 * items lead to a toast, a chat line with a click action and a sound. A new invite also replaces
 * the InviteOverlay card.
 */
package com.garnorix.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_370;

/**
 * 游戏内通知。
 *
 * <p>每 200 tick 轮询一次未读私聊（{@code GET /messages/unread}）、待处理好友请求和入房邀请；
 * 命中新内容就弹 toast，在世界内时再加一行聊天栏提示（带点击动作）。第一次轮询只建立基线不提醒，
 * 进游戏前积压的内容不会一口气全弹出来。邀请卡片渲染另见 {@link InviteOverlay}。</p>
 */
@Environment(EnvType.CLIENT)
public final class Notifier {
    /**
     * Ids are only ever added here, never removed, so an invite or request is announced at most
     * once per client run, even if the server lists it again later.
     */
    private static final Set<String> SEEN_INVITES = new HashSet<>();
    private static final Set<String> SEEN_REQUESTS = new HashSet<>();
    private static int ticks;
    private static boolean invitesPrimed;
    private static boolean requestsPrimed;
    /**
     * -1 means no baseline yet. The first unread response only records its total.
     */
    private static int lastUnread = -1;

    private Notifier() {
    }

    public static void tick() {
        // Requests go out on every 200th call. The counter advances even when there is no
        // identity, so polling starts at the next multiple of 200 after one appears.
        if (++ticks % 200 != 0) {
            return;
        }
        Identity identity = Session.identity();
        if (identity == null) {
            return;
        }
        // The three requests are independent, and their callbacks may arrive in any order. They
        // all run through Api's main-thread executor, so the static sets and counters are only
        // changed there.
        Api.get("/invites", identity.token, result -> {
            if (result.ok() && result.data() != null) {
                handleInvites(result.data());
            }
        });
        Api.get("/friends/requests", identity.token, result -> {
            if (result.ok() && result.data() != null) {
                handleRequests(result.data());
            }
        });
        Api.get("/messages/unread", identity.token, result -> {
            if (result.ok() && result.data() != null) {
                handleUnread(result.data());
            }
        });
    }

    private static void handleInvites(JsonObject data) {
        JsonElement element = data.get("invites");
        // A missing or non-array field returns before invitesPrimed is set, so the baseline is
        // still taken from the first well-formed response.
        if (element == null || !element.isJsonArray()) {
            return;
        }
        boolean first = !invitesPrimed;
        for (JsonElement entry : element.getAsJsonArray()) {
            JsonObject invite = entry.getAsJsonObject();
            String id = invite.get("inviteId").getAsString();
            // add returns false for ids already seen. On the first pass every id is added but none
            // is announced, which is how the baseline is built.
            if (SEEN_INVITES.add(id) && !first) {
                String name = invite.getAsJsonObject("from").get("mcName").getAsString();
                String host = invite.get("host").getAsString();
                int port = invite.get("port").getAsInt();
                // 新邀请顶替屏幕卡片
                InviteOverlay.show(id, name, host, port);
                announceInvite(name, id);
            }
        }
        invitesPrimed = true;
    }

    private static void handleRequests(JsonObject data) {
        JsonElement element = data.get("incoming");
        if (element == null || !element.isJsonArray()) {
            return;
        }
        boolean first = !requestsPrimed;
        for (JsonElement entry : element.getAsJsonArray()) {
            JsonObject request = entry.getAsJsonObject();
            String id = request.get("requestId").getAsString();
            if (SEEN_REQUESTS.add(id) && !first) {
                announceRequest(request.get("mcName").getAsString());
            }
        }
        requestsPrimed = true;
    }

    private static void handleUnread(JsonObject data) {
        // A missing total counts as 0. A drop in total, for example after reading, only lowers the
        // baseline.
        int total = data.has("total") ? data.get("total").getAsInt() : 0;
        // Example: lastUnread 2 and total 5 announce 3 messages and then store 5. The same total
        // on the next poll announces nothing.
        if (lastUnread >= 0 && total > lastUnread) {
            String name = "好友";
            JsonElement conversations = data.get("conversations");
            if (conversations != null && conversations.isJsonArray()
                    && !conversations.getAsJsonArray().isEmpty()) {
                // Only the first conversation's name is shown, even when the new messages come
                // from several friends.
                name = conversations.getAsJsonArray().get(0).getAsJsonObject()
                        .get("mcName").getAsString();
            }
            announceMessage(name, total - lastUnread);
        }
        lastUnread = total;
    }

    private static void announceMessage(String name, int count) {
        toast("新私聊", name + " 发来 " + count + " 条消息（按 F8 查看）");
        if (class_310.method_1551().field_1724 != null) {
            class_2561 line = class_2561.method_43470("[GarnoRix] ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(name + " 发来 " + count + " 条私聊 ")
                            .method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("[点击查看]").method_27694(style -> style
                            .method_10977(class_124.field_1075)
                            .method_10958(new class_2558.class_10609("/garnorix"))));
            class_310.method_1551().field_1705.method_1743().method_1812(line);
        }
        sound();
    }

    private static void announceInvite(String name, String inviteId) {
        toast("房间邀请", name + " 邀请你加入房间（F9 加入 / F8 查看）");
        if (class_310.method_1551().field_1724 != null) {
            // The click action runs "/garnorix join " followed by the invite id, so the id must
            // not contain spaces.
            class_2561 line = class_2561.method_43470("[GarnoRix] ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(name + " 邀请你加入房间 ")
                            .method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("[点击加入]").method_27694(style -> style
                            .method_10977(class_124.field_1075)
                            .method_10958(new class_2558.class_10609("/garnorix join " + inviteId))));
            class_310.method_1551().field_1705.method_1743().method_1812(line);
        }
        sound();
    }

    private static void announceRequest(String name) {
        toast("好友请求", name + " 想加你为好友（按 F8 查看）");
        if (class_310.method_1551().field_1724 != null) {
            class_2561 line = class_2561.method_43470("[GarnoRix] ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(name + " 想加你为好友 ").method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("[点击查看]").method_27694(style -> style
                            .method_10977(class_124.field_1075)
                            .method_10958(new class_2558.class_10609("/garnorix"))));
            class_310.method_1551().field_1705.method_1743().method_1812(line);
        }
        sound();
    }

    private static void toast(String title, String body) {
        // Every Throwable from the toast call is swallowed, so a failed toast never stops the chat
        // line or the sound that follow.
        try {
            class_370.method_27024(class_310.method_1551().method_1566(),
                    class_370.class_9037.field_47588,
                    class_2561.method_43470(title), class_2561.method_43470(body));
        } catch (Throwable ignored) {
            // 提示失败不影响游戏
        }
    }

    private static void sound() {
        try {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_47978(class_3417.field_14622, 1.0F));
        } catch (Throwable ignored) {
        }
    }
}
