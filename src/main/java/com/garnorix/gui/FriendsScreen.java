/*
 * Shows a centered friends panel: it sizes a layout from the window, adds the bottom buttons,
 * loads friends, friend requests, room invites and unread chats from the server, then draws them
 * and hit-tests clicks by hand. All data flows through five parallel Api.get calls in refresh,
 * whose parsed lists replace the fields that drawPanel and the click handler read. The shared
 * status/statusColor pair is the single feedback line, and whichever callback runs last decides
 * what it shows. method_25426 must run before anything else, because drawing and click detection
 * both depend on the geometry it stores, and the two must compute identical coordinates.
 */
package com.garnorix.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnorix.GarnoRixClient;
import com.garnorix.net.Api;
import com.garnorix.net.JoinFlow;
import com.garnorix.net.Session;
import com.garnorix.notify.InviteOverlay;
import com.garnorix.room.RoomManager;
import com.garnorix.session.Identity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * "好友" 面板：一个居中的记分板风格窗口。
 * <ul>
 *   <li>顶部：好友 + 版本号 + 可点复制的身份码</li>
 *   <li>中部：好友列表（在线/离线点、邀请/可加入）</li>
 *   <li>下半：通知区（房间邀请 加入/拒绝、离线私聊 查看、好友申请 接受/拒绝）</li>
 *   <li>底部：添加好友 / 开放房间 / 账号 / 成员 / 关闭</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class FriendsScreen extends class_437 {

    // 深色半透明记分板风格（0xAARRGGBB）
    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_ROW = 0xFF1E1E26;
    private static final int COL_ROW_ALT = 0xFF191921;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8;
    private static final int COL_MUTED = 0xFF8C8C9B;
    private static final int COL_ERROR = 0xFFF87171;
    private static final int COL_OFFLINE = 0xFF5B5B68;

    /**
     * Screen that method_25419 switches back to when this panel closes.
     */
    private final class_437 parent;
    /**
     * Null until the Session.ensure callback fires. Its token authorises every API call, and the
     * room and account buttons and the chip copy are all gated on it.
     */
    private Identity identity;
    /**
     * These lists start as empty immutable lists and are only ever replaced whole by the parse
     * methods, never edited in place.
     */
    private List<Friend> friends = List.of();
    private List<Request> requests = List.of();
    private List<Invite> invites = List.of();
    private List<Unread> unreads = List.of();
    /**
     * Single feedback line drawn at the panel bottom. Every action overwrites both fields, so the
     * latest message wins.
     */
    private String status = "正在连接服务器…";
    private int statusColor = COL_MUTED;
    /**
     * pendingCalls counts refresh requests still outstanding. loading stays true until all of them
     * have reported back, and tick polling is skipped meanwhile.
     */
    private boolean loading;
    private int pendingCalls;
    /**
     * Incremented once per tick. A refresh is triggered whenever it reaches a multiple of 200.
     */
    private int tickCounter;

    // 面板矩形（居中）
    private int panelX, panelY, panelW, panelH;
    // 好友列表区
    private int rowTop, friendsEnd, notifyTop, maxFriends, maxNotify;
    // 头部身份码 chip 区
    private int chipX, chipY, chipW, chipH;

    /**
     * Kept as fields so updateRoomButton can relabel them and toggle field_22763 on every tick.
     * The close button never changes, so it is not stored.
     */
    private class_4185 addButton;
    private class_4185 roomButton;
    private class_4185 memberButton;
    private class_4185 accountButton;
    /** 好友列表当前页（从 0 起）。 */
    private int friendPage;

    public FriendsScreen(class_437 parent) {
        super(class_2561.method_43470("好友"));
        this.parent = parent;
    }

    /**
     * code holds the server's identityCode. online and joinable fall back to false when the server
     * omits them.
     */
    @Environment(EnvType.CLIENT)
    private record Friend(String accountId, String code, String name, boolean online, boolean joinable) {
    }

    /**
     * requestId becomes part of the accept and decline URL paths.
     */
    @Environment(EnvType.CLIENT)
    private record Request(String requestId, String code, String name) {
    }

    /**
     * fromAccountId is matched against Friend.accountId in hasInviteFrom. accepted is true only
     * when the server status is "accepted", which turns the join button into 重连.
     */
    @Environment(EnvType.CLIENT)
    private record Invite(String inviteId, String roomId, String host, int port,
                          String fromAccountId, String fromName, boolean accepted) {
    }

    /** 离线消息：某个好友发来的未读私聊数量。 */
    @Environment(EnvType.CLIENT)
    private record Unread(String accountId, String name, int count) {
    }

    /**
     * Worked layout: field_22789=854 and field_22790=480 give panelW=400, panelH=320, panelX=227,
     * panelY=80. Since 320>=310 there are four friend rows and three notification rows, with
     * rowTop=142, friendsEnd=230 and notifyTop=252.
     */
    @Override
    protected void method_25426() {
        panelW = Math.min(400, this.field_22789 - 20);
        panelH = Math.min(320, this.field_22790 - 20);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        rowTop = panelY + 62;
        // 列表区按窗口高度自适应（小屏收缩、多余的用「‹ 页码 ›」翻页），
        // 保证「通知」区始终留在「关闭」按钮上方。
        maxFriends = panelH >= 310 ? 4 : 3;
        friendsEnd = rowTop + maxFriends * 22;
        // The extra 22 px leaves room for the "通知（n）" header, which is drawn at friendsEnd+2.
        notifyTop = friendsEnd + 22;
        // Only as many notification rows as end above the status separator at panelH-44.
        maxNotify = Math.min(panelH >= 310 ? 3 : 2, (panelY + panelH - 44 - notifyTop) / 22);

        // 头部身份码 chip（标签宽度在 updateChip 里算）
        chipH = 16;
        // chipX and chipW are set by updateChip, because they depend on the width of the identity
        // text.
        chipY = panelY + 10;

        // 底部按钮
        addButton = class_4185.method_46430(class_2561.method_43470("+ 添加好友"), btn -> {
            class_310.method_1551().method_1507(new AddFriendScreen(this));
        }).method_46434(panelX + 12, panelY + panelH - 28, 92, 20).method_46431();
        method_37063(addButton);

        roomButton = class_4185.method_46430(class_2561.method_43470("开放房间"), btn -> toggleRoom())
                .method_46434(panelX + 108, panelY + panelH - 28, 92, 20).method_46431();
        method_37063(roomButton);

        accountButton = class_4185.method_46430(class_2561.method_43470("账号"), btn -> {
                    class_310.method_1551().method_1507(new AccountScreen(this));
                })
                .method_46434(panelX + 204, panelY + panelH - 28, 56, 20).method_46431();
        method_37063(accountButton);

        // 房间成员列表入口（已开房间才可用）
        memberButton = class_4185.method_46430(class_2561.method_43470("成员"), btn -> {
                    class_310.method_1551().method_1507(new RoomScreen(this));
                })
                .method_46434(panelX + 264, panelY + panelH - 28, 56, 20).method_46431();
        method_37063(memberButton);

        method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), btn -> this.method_25419())
                .method_46434(panelX + panelW - 72, panelY + panelH - 28, 60, 20).method_46431());

        // Button states are set before the identity lookup starts, so the room and account buttons
        // begin greyed out until an identity exists.
        updateRoomButton();
        ensureIdentity();
    }

    /**
     * Toggles the room. Closing happens immediately and then reloads the lists. Opening is
     * asynchronous: the error callback only shows the message, and the success callback marks the
     * room open and refreshes.
     */
    private void toggleRoom() {
        if (RoomManager.isOpen()) {
            RoomManager.close();
            status = "房间已关闭";
            statusColor = COL_MUTED;
            refresh();
            return;
        }
        status = "正在开放房间…";
        statusColor = COL_MUTED;
        RoomManager.open(msg -> {
            status = msg;
            statusColor = COL_ERROR;
        }, () -> {
            status = "房间已开放";
            statusColor = COL_ACCENT;
            refresh();
        });
    }

    /**
     * When the identity is already known, this only recomputes the chip and refreshes. Otherwise
     * it asks Session, and the callback fills in identity, resizes the chip for the new text and
     * starts the first refresh.
     */
    private void ensureIdentity() {
        if (identity != null) {
            updateChip();
            refresh();
            return;
        }
        Session.ensure(id -> {
            identity = id;
            updateChip();
            // Only the initial muted "正在连接…" text is replaced, so a message set in the meantime is
            // not overwritten.
            if (statusColor == COL_MUTED && status.startsWith("正在连接")) {
                status = "已连接";
                statusColor = COL_ACCENT;
            }
            refresh();
        }, err -> {
            status = err;
            statusColor = COL_ERROR;
        });
    }

    /**
     * Right-aligns the chip 12 px inside the panel edge and adds 6 px of padding on each side,
     * since the text is drawn at chipX+6. For example, a text width of 88 gives chipW=100 and
     * chipX=panelX+panelW-112.
     */
    private void updateChip() {
        String text = identity == null ? "身份码 未连接" : "身份码 " + identity.identityCode;
        chipW = field_22793.method_1727(text) + 12;
        chipX = panelX + panelW - 12 - chipW;
    }

    @Override
    public void method_25393() {
        // Button states are recomputed every tick, so room or identity changes show up without
        // reopening the screen.
        tickCounter++;
        updateRoomButton();
        // 面板打开期间轻量轮询通知（约每 10 秒刷一次），有离线私聊/新申请/邀请就能及时看到。
        if (identity != null && tickCounter % 200 == 0 && !loading) {
            refresh();
        }
    }

    /**
     * Returns early until method_25426 has created the buttons. Room button cases: when the room
     * is open it reads 关闭房间 and stays active; when the ingame flag from method_1496 is false it
     * reads 需在存档内 and is greyed; otherwise it reads 开放房间 and is active only with an identity.
     */
    private void updateRoomButton() {
        if (roomButton == null) return;
        boolean ingame = class_310.method_1551().method_1496();
        // The member list is usable only while a room is open, and the account screen only once an
        // identity exists.
        if (memberButton != null) memberButton.field_22763 = RoomManager.isOpen();
        if (accountButton != null) accountButton.field_22763 = identity != null;
        if (RoomManager.isOpen()) {
            roomButton.method_25355(class_2561.method_43470("关闭房间"));
            roomButton.field_22763 = true;
        } else if (!ingame) {
            roomButton.method_25355(class_2561.method_43470("需在存档内"));
            roomButton.field_22763 = false;
        } else {
            roomButton.method_25355(class_2561.method_43470("开放房间"));
            // 没身份时开不了房 — 直接置灰别让人白点
            roomButton.field_22763 = identity != null;
        }
    }

    // —— 数据 ——

    public void refresh() {
        // Without an identity, this delegates to ensureIdentity, whose callback calls refresh
        // again once the identity arrives.
        if (identity == null) {
            ensureIdentity();
            return;
        }
        loading = true;
        // The value must equal the number of Api.get calls below. Each callback calls done exactly
        // once whether it succeeds or fails, so loading clears only after all five have answered.
        pendingCalls = 5;
        // Only the result status of /me is checked; its data is not read. A failure here still
        // reaches the status line.
        Api.get("/me", identity.token, r -> {
            if (!r.ok()) {
                fail(r);
            }
            done();
        });
        Api.get("/friends", identity.token, r -> {
            // A successful response with no data keeps the previous list; only a new parse
            // replaces it.
            if (r.ok() && r.data() != null) {
                friends = parseFriends(r.data());
            } else if (!r.ok()) {
                fail(r);
            }
            done();
        });
        Api.get("/friends/requests", identity.token, r -> {
            if (r.ok() && r.data() != null) {
                requests = parseRequests(r.data());
            } else if (!r.ok()) {
                fail(r);
            }
            done();
        });
        Api.get("/invites", identity.token, r -> {
            if (r.ok() && r.data() != null) {
                invites = parseInvites(r.data());
            } else if (!r.ok()) {
                fail(r);
            }
            done();
        });
        Api.get("/messages/unread", identity.token, r -> {
            if (r.ok() && r.data() != null) {
                unreads = parseUnreads(r.data());
            } else if (!r.ok()) {
                fail(r);
            }
            done();
        });
    }

    /**
     * Uses <= 0 rather than == 0, so an extra callback cannot leave loading stuck at true.
     */
    private void done() {
        pendingCalls--;
        if (pendingCalls <= 0) {
            loading = false;
        }
    }

    /**
     * When several calls fail in the same refresh, each overwrites the status, so the last one to
     * arrive is what is shown.
     */
    private void fail(Api.Result r) {
        status = Session.describe(r);
        statusColor = COL_ERROR;
    }

    /**
     * Posts an empty JSON body. It refreshes whether or not the call succeeded, so the request
     * list matches the server afterwards.
     */
    private void accept(Request req) {
        Api.post("/friends/requests/" + req.requestId() + "/accept", new JsonObject(), identity.token, r -> {
            if (r.ok()) {
                status = "已添加 " + req.name() + " 为好友";
                statusColor = COL_ACCENT;
            } else {
                fail(r);
            }
            refresh();
        });
    }

    private void decline(Request req) {
        Api.post("/friends/requests/" + req.requestId() + "/decline", new JsonObject(), identity.token, r -> {
            if (!r.ok()) {
                fail(r);
            }
            refresh();
        });
    }

    /**
     * Needs an open room: the room id goes into the path and the friend's accountId into the body.
     * No refresh follows, because none of the local lists change.
     */
    private void invite(Friend f) {
        RoomManager.Room room = RoomManager.room();
        if (room == null) {
            status = "请先开放房间";
            statusColor = COL_ERROR;
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("accountId", f.accountId());
        Api.post("/rooms/" + room.roomId() + "/invite", body, identity.token, r -> {
            if (r.ok()) {
                status = "已邀请 " + f.name();
                statusColor = COL_ACCENT;
            } else {
                fail(r);
            }
        });
    }

    /**
     * Clears the invite overlay before joining. Join failures reach the status line through
     * failText.
     */
    private void join(Invite inv) {
        InviteOverlay.clear();
        JoinFlow.join(inv.inviteId(), this::failText);
    }

    private void failText(String msg) {
        status = msg;
        statusColor = COL_ERROR;
    }

    private void declineInvite(Invite inv) {
        Api.post("/invites/" + inv.inviteId() + "/decline", new JsonObject(), identity.token, r -> {
            if (!r.ok()) {
                fail(r);
            }
            refresh();
        });
    }

    /** 打开离线消息条目对应好友的私聊。 */
    private void openChat(Unread u) {
        // 在线状态取自好友列表。
        boolean online = false;
        // Falls back to offline when the sender is not in the currently loaded friends list.
        for (Friend f : friends) {
            if (f.accountId().equals(u.accountId())) {
                online = f.online();
                break;
            }
        }
        class_310.method_1551().method_1507(
                new ChatScreen(this, u.accountId(), u.name(), online));
    }

    /**
     * Linear scan over pending invites. drawPanel uses it to show 可加入 only when the friend is
     * joinable and also sent an invite.
     */
    private boolean hasInviteFrom(Friend friend) {
        for (Invite inv : invites) {
            if (inv.fromAccountId().equals(friend.accountId())) {
                return true;
            }
        }
        return false;
    }

    // —— 解析 ——

    private static List<Unread> parseUnreads(JsonObject data) {
        // A missing or non-array "conversations" gives an empty list, which then replaces the
        // previous unreads.
        List<Unread> out = new ArrayList<>();
        JsonElement conversations = data.get("conversations");
        if (conversations != null && conversations.isJsonArray()) {
            for (JsonElement element : conversations.getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                out.add(new Unread(object.get("accountId").getAsString(),
                        object.get("mcName").getAsString(), object.get("count").getAsInt()));
            }
        }
        return out;
    }

    private static List<Friend> parseFriends(JsonObject data) {
        List<Friend> out = new ArrayList<>();
        JsonElement friends = data.get("friends");
        if (friends != null && friends.isJsonArray()) {
            for (JsonElement element : friends.getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                out.add(new Friend(
                        object.get("accountId").getAsString(),
                        object.get("identityCode").getAsString(),
                        object.get("mcName").getAsString(),
                        object.has("online") && object.get("online").getAsBoolean(),
                        object.has("joinable") && object.get("joinable").getAsBoolean()));
            }
        }
        return out;
    }

    private static List<Request> parseRequests(JsonObject data) {
        List<Request> out = new ArrayList<>();
        // Only the "incoming" array is read; any other keys in the response are ignored.
        JsonElement incoming = data.get("incoming");
        if (incoming != null && incoming.isJsonArray()) {
            for (JsonElement element : incoming.getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                out.add(new Request(
                        object.get("requestId").getAsString(),
                        object.get("identityCode").getAsString(),
                        object.get("mcName").getAsString()));
            }
        }
        return out;
    }

    private static List<Invite> parseInvites(JsonObject data) {
        List<Invite> out = new ArrayList<>();
        JsonElement invites = data.get("invites");
        if (invites != null && invites.isJsonArray()) {
            for (JsonElement element : invites.getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                // The sender's accountId and mcName come from the nested "from" object.
                JsonObject from = o.getAsJsonObject("from");
                out.add(new Invite(
                        o.get("inviteId").getAsString(),
                        o.get("roomId").getAsString(),
                        o.get("host").getAsString(),
                        o.get("port").getAsInt(),
                        from.get("accountId").getAsString(),
                        from.get("mcName").getAsString(),
                        "accepted".equals(o.has("status") ? o.get("status").getAsString() : "")));
            }
        }
        return out;
    }

    // —— 渲染 ——

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Calls the super background first, then dims the whole screen, then draws the panel on
        // top of both.
        super.method_25420(g, mouseX, mouseY, delta);
        // 整屏半透明压暗
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);
        drawPanel(g, mouseX, mouseY);
    }

    private void drawPanel(class_332 g, int mouseX, int mouseY) {
        int x = panelX, y = panelY;
        int right = x + panelW, bottom = y + panelH;
        // 面板底 + 细边框
        g.method_25294(x, y, right, bottom, COL_PANEL);
        g.method_25294(x, y, right, y + 1, COL_BORDER);
        g.method_25294(x, bottom - 1, right, bottom, COL_BORDER);
        g.method_25294(x, y, x + 1, bottom, COL_BORDER);
        g.method_25294(right - 1, y, right, bottom, COL_BORDER);

        // —— 头部 ——
        g.method_25294(x + 12, y + 12, x + 14, y + 26, COL_ACCENT); // 品牌竖条
        g.method_25303(field_22793, "好友", x + 20, y + 12, COL_TEXT);
        String version = "GarnoRix " + GarnoRixClient.VERSION + " · " + (identity != null ? identity.mcName : "未登录");
        g.method_25303(field_22793, version, x + 20 + field_22793.method_1727("好友") + 8, y + 12, COL_MUTED);

        // 身份码 chip（可点复制）
        if (chipW == 0) updateChip();
        // Hover highlighting needs an identity, matching the click handler, which only copies when
        // one is present.
        boolean chipHover = identity != null
                && isInside(mouseX, mouseY, chipX, chipY, chipW, chipH);
        g.method_25294(chipX, chipY, chipX + chipW, chipY + chipH, chipHover ? 0xFF2A2A36 : COL_ROW);
        g.method_25294(chipX, chipY, chipX + chipW, chipY + 1, COL_BORDER);
        g.method_25294(chipX, chipY + chipH - 1, chipX + chipW, chipY + chipH, COL_BORDER);
        String chipText = identity == null ? "身份码 未连接" : "身份码 " + identity.identityCode;
        g.method_25303(field_22793, chipText, chipX + 6, chipY + 4,
                identity == null ? COL_MUTED : COL_TEXT);

        // 头部分割线
        g.method_25294(x + 12, y + 38, right - 12, y + 39, COL_BORDER);

        // —— 好友列表 ——（每页 maxFriends 条，‹ 翻页 ›）
        int pages = pageCount();
        if (friendPage >= pages) friendPage = pages - 1;
        if (friendPage < 0) friendPage = 0;
        String countLabel = "好友（" + friends.size() + "）";
        g.method_25303(field_22793, countLabel, x + 12, y + 46, COL_MUTED);
        if (pages > 1) {
            // Layout of the page control: "‹" at ax, the page text at ax+9, and "›" at ax+16 plus
            // the text width. handlePageClick recomputes these same positions.
            int ax = x + 12 + field_22793.method_1727(countLabel) + 10;
            g.method_25303(field_22793, "‹", ax, y + 46, COL_TEXT);
            String pageText = (friendPage + 1) + "/" + pages;
            g.method_25303(field_22793, pageText, ax + 9, y + 46, COL_MUTED);
            g.method_25303(field_22793, "›", ax + 9 + 7 + field_22793.method_1727(pageText), y + 46, COL_TEXT);
        }
        if (identity == null) {
            g.method_25303(field_22793, "正在注册设备…", x + 14, rowTop + 6, COL_MUTED);
        } else if (friends.isEmpty()) {
            g.method_25303(field_22793, "还没有好友，点左下角「+ 添加好友」", x + 14, rowTop + 6, COL_MUTED);
        }
        for (int i = 0; i < maxFriends; i++) {
            // Maps the visible row to a list index. With maxFriends=4, page 1 shows indices 4 to
            // 7, and the loop stops early on a short last page.
            int idx = friendPage * maxFriends + i;
            if (idx >= friends.size()) break;
            Friend f = friends.get(idx);
            int ry = friendRowY(i);
            g.method_25294(x + 12, ry, right - 12, ry + 20, i % 2 == 0 ? COL_ROW : COL_ROW_ALT);
            // 在线状态点
            g.method_25294(x + 18, ry + 8, x + 22, ry + 12,
                    f.online() ? COL_ACCENT : COL_OFFLINE);
            g.method_25303(field_22793, f.name(), x + 28, ry + 6, COL_TEXT);

            // Buttons are laid out right to left from the row's right edge. With right=627 this
            // gives chatBX=569, moreBX=549 and inviteBX=505. The click handler derives the same x
            // values from panelX+panelW.
            int chatBW = 40, moreBW = 16;
            int chatBX = right - 18 - chatBW, chatBY = ry + 3;
            int moreBX = chatBX - 4 - moreBW;
            int inviteBX = moreBX - 4 - 40;
            // 右侧：私聊 + ⋯操作菜单 + 房间邀请
            g.method_25294(chatBX, chatBY, chatBX + chatBW, chatBY + 14, 0xFF1E2A3A);
            g.method_25303(field_22793, "私聊", chatBX + 7, chatBY + 3, 0xFF7DD3FC);
            // ⋯ 管理菜单
            g.method_25294(moreBX, chatBY, moreBX + moreBW, chatBY + 14, 0xFF262630);
            g.method_25303(field_22793, "⋯", moreBX + 4, chatBY + 2, COL_MUTED);
            // The right slot shows one of three things in priority order: the invite button while
            // a room is open, the 可加入 hint, or the friend's code right-aligned 4 px before
            // inviteBX.
            if (RoomManager.isOpen()) {
                g.method_25294(inviteBX, chatBY, inviteBX + 40, chatBY + 14, 0xFF1E3A2C);
                g.method_25303(field_22793, "邀请", inviteBX + 7, chatBY + 3, COL_ACCENT);
            } else if (f.joinable() && hasInviteFrom(f)) {
                String hint = "可加入";
                g.method_25303(field_22793, hint, inviteBX - 4 - field_22793.method_1727(hint),
                        ry + 6, COL_ACCENT);
            } else {
                String code = f.code();
                g.method_25303(field_22793, code, inviteBX - 4 - field_22793.method_1727(code),
                        ry + 6, COL_MUTED);
            }
        }

        // —— 通知 ——（房邀请 + 离线私聊 + 好友申请）
        // 房邀请优先渲染（不会被离线消息/申请挤掉），所以每条都带自己的类型。
        int inviteCount = invites.size();
        int unreadCount = unreads.size();
        int notifCount = inviteCount + unreadCount + requests.size();
        g.method_25303(field_22793, "通知（" + notifCount + "）", x + 12, friendsEnd + 2, COL_MUTED);
        // The header counts every notification, but only maxNotify rows are drawn; the rest wait
        // until earlier items are handled.
        int shown = Math.min(notifCount, maxNotify);
        for (int i = 0; i < shown; i++) {
            int ry = notifyRowY(i);
            g.method_25294(x + 12, ry, right - 12, ry + 20, COL_ROW);
            int okBW = 40, noBW = 40;
            if (i < inviteCount) {
                Invite inv = invites.get(i);
                g.method_25303(field_22793, inv.fromName(), x + 18, ry + 6, COL_TEXT);
                g.method_25303(field_22793, " 邀请你加入房间", x + 22 + field_22793.method_1727(inv.fromName()), ry + 6, COL_MUTED);
                // Two 40 px buttons end 18 px from the right edge: ok at right-102 and decline at
                // right-58.
                int bx = right - 18 - okBW - 4 - noBW, by = ry + 3;
                g.method_25294(bx, by, bx + okBW, ry + 17, 0xFF1E3A2C);
                g.method_25294(bx + okBW + 4, by, bx + okBW + 4 + noBW, ry + 17, 0xFF33222A);
                g.method_25303(field_22793, inv.accepted() ? "重连" : "加入", bx + 7, ry + 6, COL_ACCENT);
                g.method_25303(field_22793, "拒绝", bx + okBW + 4 + 7, ry + 6, COL_ERROR);
            } else if (i < inviteCount + unreadCount) {
                Unread un = unreads.get(i - inviteCount);
                g.method_25303(field_22793, un.name(), x + 18, ry + 6, COL_TEXT);
                g.method_25303(field_22793, " 发来 " + un.count() + " 条私聊", x + 22 + field_22793.method_1727(un.name()), ry + 6, 0xFF7DD3FC);
                // The single 查看 button sits where the decline button sits in the other row types,
                // at right-58.
                int bx = right - 18 - okBW, by = ry + 3;
                g.method_25294(bx, by, bx + okBW, ry + 17, 0xFF1E2A3A);
                g.method_25303(field_22793, "查看", bx + 7, ry + 6, 0xFF7DD3FC);
            } else {
                Request req = requests.get(i - inviteCount - unreadCount);
                g.method_25303(field_22793, req.name(), x + 18, ry + 6, COL_TEXT);
                g.method_25303(field_22793, " 请求加你为好友", x + 22 + field_22793.method_1727(req.name()), ry + 6, COL_MUTED);
                int bx = right - 18 - okBW - 4 - noBW, by = ry + 3;
                g.method_25294(bx, by, bx + okBW, ry + 17, 0xFF1E3A2C);
                g.method_25294(bx + okBW + 4, by, bx + okBW + 4 + noBW, ry + 17, 0xFF33222A);
                g.method_25303(field_22793, "接受", bx + 7, ry + 6, COL_ACCENT);
                g.method_25303(field_22793, "拒绝", bx + okBW + 4 + 7, ry + 6, COL_ERROR);
            }
        }

        // 底部：状态/结果文案（按钮行之上一点，避免与按钮重叠）
        g.method_25294(x + 12, bottom - 44, right - 12, bottom - 43, COL_BORDER);
        String line = status;
        // Trimming happens one character at a time until the text plus "…" fits within the panel's
        // inner width. It stops at 4 characters, so a very long word can still overflow.
        int maxW = panelW - 24;
        if (field_22793.method_1727(line) > maxW) {
            // 截断过长的文案
            while (field_22793.method_1727(line + "…") > maxW && line.length() > 4) {
                line = line.substring(0, line.length() - 1);
            }
            line = line + "…";
        }
        g.method_25303(field_22793, line, x + 12, bottom - 37, statusColor);
    }

    private int friendRowY(int i) {
        // A 22 px step, matching the row height used in method_25426.
        return rowTop + i * 22;
    }

    /** 好友总页数（至少 1 页）。 */
    private int pageCount() {
        // Ceiling division clamped to at least 1. For example, 9 friends with 4 per page gives
        // (9+3)/4=3, and 0 friends gives 1.
        return Math.max(1, (friends.size() + maxFriends - 1) / maxFriends);
    }

    /** 处理「‹ 页码 ›」翻页点击；点中返回 true。 */
    private boolean handlePageClick(double mouseX, double mouseY) {
        // Recomputes the exact geometry drawPanel uses. Each arrow gets a 12x14 hit box starting 2
        // px left of its glyph, at panelY+44, two pixels above the text baseline y.
        int pages = pageCount();
        // No paging happens without an identity or with only one page, and in that case the click
        // falls through to the other handlers.
        if (pages <= 1 || identity == null) return false;
        String countLabel = "好友（" + friends.size() + "）";
        int ax = panelX + 12 + field_22793.method_1727(countLabel) + 10; // 与 drawPanel 同算法
        String pageText = (friendPage + 1) + "/" + pages;
        int cy = panelY + 44;
        int nextTextX = ax + 9 + 7 + field_22793.method_1727(pageText);
        if (isInside(mouseX, mouseY, ax - 2, cy, 12, 14)) {
            // Moving the page is clamped to the range 0 to pages-1, so clicking at either end does
            // nothing.
            friendPage = Math.max(0, friendPage - 1);
            return true;
        }
        if (isInside(mouseX, mouseY, nextTextX - 2, cy, 12, 14)) {
            friendPage = Math.min(pages - 1, friendPage + 1);
            return true;
        }
        return false;
    }

    private int notifyRowY(int i) {
        return notifyTop + i * 22;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Mouse coordinates come from comp_4798 and comp_4799 on the event.
        double mouseX = event.comp_4798(), mouseY = event.comp_4799();

        // 身份码 chip：复制到剪贴板
        if (identity != null && isInside(mouseX, mouseY, chipX, chipY, chipW, chipH)) {
            class_310.method_1551().field_1774.method_1455(identity.identityCode);
            // The status line confirms the copy and shows the code that was copied.
            status = "身份码已复制：" + identity.identityCode;
            statusColor = COL_ACCENT;
            return true;
        }

        // 好友行：私聊 / 操作菜单 / 邀请
        for (int i = 0; i < maxFriends; i++) {
            int idx = friendPage * maxFriends + i;
            if (idx >= friends.size()) break;
            Friend f = friends.get(idx);
            int ry = friendRowY(i);
            int chatBW = 40, moreBW = 16;
            // These x values equal the ones drawPanel computes from right, so the hit boxes line
            // up with the drawn buttons.
            int chatBX = panelX + panelW - 18 - chatBW;
            int moreBX = chatBX - 4 - moreBW;
            int inviteBX = moreBX - 4 - 40;
            if (isInside(mouseX, mouseY, chatBX, ry + 3, chatBW, 14)) {
                class_310.method_1551().method_1507(
                        new ChatScreen(this, f.accountId(), f.name(), f.online()));
                return true;
            }
            if (isInside(mouseX, mouseY, moreBX, ry + 3, moreBW, 14)) {
                class_310.method_1551().method_1507(
                        new FriendManageScreen(this, f.accountId(), f.name()));
                return true;
            }
            // The invite hit box is live only while a room is open, which is the same condition
            // under which the invite button is drawn.
            if (RoomManager.isOpen() && isInside(mouseX, mouseY, inviteBX, ry + 3, 40, 14)) {
                invite(f);
                return true;
            }
        }

        // 好友列表翻页
        if (handlePageClick(mouseX, mouseY)) return true;

        // 通知按钮（顺序与渲染一致：房邀请 / 离线私聊 / 好友申请）
        int inviteCount = invites.size();
        int unreadCount = unreads.size();
        int notifCount = inviteCount + unreadCount + requests.size();
        for (int i = 0; i < Math.min(notifCount, maxNotify); i++) {
            int ry = notifyRowY(i);
            // okBX is right-102 and noBX is right-58, the same as the drawn positions. The
            // unread row's 查看 button shares the noBX spot.
            int okBX = panelX + panelW - 18 - 40 - 4 - 40;
            int noBX = panelX + panelW - 18 - 40;
            if (i < inviteCount) {
                if (isInside(mouseX, mouseY, okBX, ry + 3, 40, 14)) {
                    join(invites.get(i));
                    return true;
                }
                if (isInside(mouseX, mouseY, noBX, ry + 3, 40, 14)) {
                    declineInvite(invites.get(i));
                    return true;
                }
            } else if (i < inviteCount + unreadCount) {
                if (isInside(mouseX, mouseY, noBX, ry + 3, 40, 14)) {
                    openChat(unreads.get(i - inviteCount));
                    return true;
                }
            } else {
                if (isInside(mouseX, mouseY, okBX, ry + 3, 40, 14)) {
                    // The request index subtracts both earlier groups, mirroring how drawPanel
                    // selects the request for that row.
                    accept(requests.get(i - inviteCount - unreadCount));
                    return true;
                }
                if (isInside(mouseX, mouseY, noBX, ry + 3, 40, 14)) {
                    decline(requests.get(i - inviteCount - unreadCount));
                    return true;
                }
            }
        }
        // Unhandled clicks go to super so the bottom widget buttons still receive them.
        return super.method_25402(event, doubleClick);
    }

    private static boolean isInside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: a box at x with width w covers x through x+w-1, so neighbouring boxes
        // spaced 4 px apart never overlap.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** 供二级页面回报操作结果。 */
    public void showStatus(String text, boolean error) {
        // Lets secondary screens report a result here. error=true shows it in COL_ERROR, otherwise
        // in COL_ACCENT.
        status = text;
        statusColor = error ? COL_ERROR : COL_ACCENT;
    }

    @Override
    public void method_25419() {
        // Switches to parent only when field_22787 is set.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
