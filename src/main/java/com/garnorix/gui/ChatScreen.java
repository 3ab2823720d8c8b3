/*
 * Shows a one-to-one conversation with a single peer whose messages are kept on the server and
 * polled. Layout builds the panel, the input field and the send and close buttons, then forces a
 * first fetch. After that, every 40th tick a refresh fetches the whole message list, updates the
 * online flag and, when the peer's public key changes, derives a new shared key that is used to
 * decrypt encrypted messages while drawing. Sending posts the text and then triggers a refresh.
 * Each frame lays out the bubbles again; scroll, maxScroll and followBottom are shared between
 * drawing and the mouse-wheel handler.
 */
package com.garnorix.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnorix.crypto.MessageCrypto;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** 1v1 私聊。消息存服务器，轮询刷新；加密消息用与对端协商出的共享密钥解密显示。 */
@Environment(EnvType.CLIENT)
public class ChatScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8, COL_MUTED = 0xFF8C8C9B, COL_ERROR = 0xFFF87171;
    private static final int COL_MINE = 0xFF1E3A2C, COL_THEIRS = 0xFF23232D;

    private final class_437 parent;
    private final String peerId;
    private final String peerName;
    /**
     * Starts with the caller's value and is overwritten by each successful refresh that carries a
     * peer object.
     */
    private boolean online;

    private final List<Message> messages = new ArrayList<>();
    private class_342 input;
    private String error;
    /**
     * Allows only one fetch at a time; a refresh requested while a fetch is running is dropped,
     * not queued.
     */
    private boolean loading;

    private String peerPublicKey;            // 本地缓存已见的对端公钥，用于检测密钥变化
    private SecretKeySpec conversationKey;    // 与对端协商出的共享密钥

    /**
     * While true, each frame snaps scroll to maxScroll so new messages stay in view; the wheel
     * handler clears it and sets it again when the user reaches the bottom.
     */
    private boolean followBottom = true;
    private double scroll;      // 从顶部起算的滚动偏移
    private double maxScroll;
    /**
     * Counts tick callbacks and sets the polling interval in method_25393.
     */
    private int ticks;

    private int panelX, panelY, panelW, panelH;
    private int areaTop, areaBottom;

    public ChatScreen(class_437 parent, String peerId, String peerName, boolean online) {
        super(class_2561.method_43470("私聊"));
        this.parent = parent;
        this.peerId = peerId;
        this.peerName = peerName;
        this.online = online;
    }

    /**
     * createdAt is in seconds, since drawing multiplies it by 1000; text holds ciphertext when
     * encrypted is true.
     */
    private record Message(String id, String fromId, String text, long createdAt, boolean encrypted) {}

    @Override
    protected void method_25426() {
        panelW = Math.min(400, this.field_22789 - 20);
        panelH = Math.min(310, this.field_22790 - 20);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;
        // The message area runs from 38 pixels below the panel top to 64 above its bottom, leaving
        // room for the header, the footer hint at areaBottom + 6 and the input row.
        areaTop = panelY + 38;
        areaBottom = panelY + panelH - 64;

        input = new class_342(this.field_22793, panelX + 12, panelY + panelH - 46, panelW - 132, 20, class_2561.method_43470("输入消息"));
        input.method_1880(500);
        input.method_47404(class_2561.method_43470("输入消息…"));
        method_25395(input);
        method_37063(input);

        method_37063(class_4185.method_46430(class_2561.method_43470("发送"), b -> send())
                .method_46434(panelX + panelW - 116, panelY + panelH - 46, 48, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> method_25419())
                .method_46434(panelX + panelW - 64, panelY + panelH - 46, 52, 20).method_46431());

        // force = true makes the first completed fetch jump the view to the newest message.
        refresh(true);
    }

    @Override
    public void method_25393() {
        ticks++;
        // Polls with force = false, so a user who has scrolled up keeps their position.
        if (ticks % 40 == 0) refresh(false); // ~2 秒轮询
    }

    private void refresh(boolean force) {
        Identity me = Session.identity();
        if (me == null) { error = "还没有完成注册"; return; }
        // The identity check comes before the in-flight check, so a missing identity sets the
        // error on every poll.
        if (loading) return;
        loading = true;
        Api.get("/messages/" + peerId, me.token, r -> {
            // Cleared before the result is checked, so an error response does not block later
            // polls.
            loading = false;
            if (!r.ok() || r.data() == null) { error = Session.describe(r); return; }
            JsonObject data = r.data();
            JsonObject peer = data.getAsJsonObject("peer");
            if (peer != null) {
                // A missing online field counts as offline.
                online = peer.has("online") && peer.get("online").getAsBoolean();
                String peerKey = peer.has("publicKey") && !peer.get("publicKey").isJsonNull()
                        ? peer.get("publicKey").getAsString() : null;
                // Runs before the messages are replaced; a null or unchanged key leaves the
                // current conversation key as it is.
                updateConversationKey(peerKey);
            }
            List<Message> fetched = new ArrayList<>();
            JsonElement arr = data.get("messages");
            if (arr != null && arr.isJsonArray()) {
                for (JsonElement el : arr.getAsJsonArray()) {
                    JsonObject m = el.getAsJsonObject();
                    fetched.add(new Message(
                            m.get("id").getAsString(), m.get("fromId").getAsString(),
                            m.get("text").getAsString(), m.get("createdAt").getAsLong(),
                            m.has("encrypted") && m.get("encrypted").getAsBoolean()));
                }
            }
            messages.clear();
            messages.addAll(fetched);
            // followBottom keeps its value unless force is set, in which case the view jumps to
            // the newest message.
            if (force) followBottom = true;
            // A successful fetch clears any earlier error, including one left by a failed send.
            error = null;
        });
    }

    private void send() {
        Identity me = Session.identity();
        if (me == null) { error = "还没有完成注册"; return; }
        String text = input.method_1882().trim();
        if (text.isEmpty()) return;
        JsonObject body = new JsonObject();
        body.addProperty("toAccountId", peerId);
        // The body carries only the recipient id and the trimmed text; the response body is not
        // read.
        body.addProperty("text", text);
        Api.post("/messages", body, me.token, r -> {
            if (!r.ok()) { error = Session.describe(r); return; }
            // The input is cleared only after the server accepts the message, so a failed send
            // keeps the text for another try.
            input.method_1852("");
            followBottom = true;
            // If a fetch is already running this refresh is dropped, and the new message shows up
            // on the next poll.
            refresh(false);
        });
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Returns before calling super, so the text field never sees Enter.
        if (event.comp_4795() == 257) { // Enter
            send();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);

        int x0 = panelX, y0 = panelY, x1 = panelX + panelW, y1 = panelY + panelH;
        g.method_25294(x0, y0, x1, y1, COL_PANEL);
        g.method_25294(x0, y0, x1, y0 + 1, COL_BORDER);
        g.method_25294(x0, y1 - 1, x1, y1, COL_BORDER);
        g.method_25294(x0, y0, x0 + 1, y1, COL_BORDER);
        g.method_25294(x1 - 1, y0, x1, y1, COL_BORDER);

        // 标题 + 在线状态
        g.method_25294(x0 + 12, y0 + 12, x0 + 14, y0 + 26, COL_ACCENT);
        g.method_25303(this.field_22793, "私聊 · " + peerName, x0 + 20, y0 + 12, COL_TEXT);
        String storage = "消息存储在服务器";
        // Right-aligned: x is the inner right edge minus the string's measured width.
        g.method_25303(this.field_22793, storage, x1 - 12 - this.field_22793.method_1727(storage), y0 + 12, COL_MUTED);
        // 在线点 + 文字
        g.method_25294(x0 + 20, y0 + 26, x0 + 24, y0 + 30, online ? COL_ACCENT : 0xFF5B5B68);
        g.method_25303(this.field_22793, online ? "在线" : "离线", x0 + 28, y0 + 22, COL_MUTED);
        g.method_25294(x0 + 12, y0 + 36, x1 - 12, y0 + 37, COL_BORDER);

        renderMessages(g);

        if (error != null) {
            g.method_25303(this.field_22793, error, x0 + 12, areaBottom + 6, COL_ERROR);
        } else {
            g.method_25303(this.field_22793, "Enter 发送 · 滚轮翻页", x0 + 12, areaBottom + 6, COL_MUTED);
        }
    }

    /** 取得/刷新端到端加密的共享密钥；无法协商时设为 null（加密消息显示为占位文字）。 */
    private void updateConversationKey(String peerPk) {
        // Only a new, non-null peer key leads to a derivation. The key is stored before deriving,
        // so a key that fails is not tried again until the server reports a different one.
        if (peerPk == null || peerPk.equals(this.peerPublicKey)) return;
        this.peerPublicKey = peerPk;
        Identity me = Session.identity();
        // Without a local private key nothing can be derived, and conversationKey becomes null.
        if (me == null || me.privateKey == null) { conversationKey = null; return; }
        try {
            conversationKey = MessageCrypto.conversationKey(
                    MessageCrypto.decodePrivate(me.privateKey),
                    MessageCrypto.decodePublic(peerPk));
        } catch (Exception e) {
            conversationKey = null;
        }
    }

    private String displayText(Message m) {
        if (!m.encrypted()) return m.text();
        // With no key, or when decryption throws, an encrypted message shows the placeholder
        // instead of ciphertext.
        if (conversationKey == null) return "[历史加密消息]";
        try {
            return MessageCrypto.decrypt(conversationKey, m.text());
        } catch (Exception e) {
            return "[历史加密消息]";
        }
    }

    private void renderMessages(class_332 g) {
        int x0 = panelX + 12, x1 = panelX + panelW - 12;
        // Text wraps at innerW - 12, leaving 6 pixels of padding on each side inside a bubble that
        // is at most innerW wide.
        int innerW = (x1 - x0) - 24;
        int viewH = areaBottom - areaTop;
        Identity me = Session.identity();
        String myId = me == null ? "" : me.accountId;

        // 预排版每条消息
        List<Bubble> bubbles = new ArrayList<>();
        int total = 0;
        for (Message m : messages) {
            List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(displayText(m)), innerW - 12);
            int bw = 0;
            for (class_5481 s : lines) bw = Math.max(bw, this.field_22793.method_30880(s));
            // 10 pixels per wrapped line plus 8 of padding: 3 lines give a 38-pixel bubble, which
            // with the 6-pixel gap adds 44 to total.
            int bh = lines.size() * 10 + 8;
            bubbles.add(new Bubble(m, lines, bw, bh, m.fromId().equals(myId)));
            total += bh + 6;
        }
        // 500 pixels of bubbles in a 208-pixel view gives maxScroll 292; content shorter than the
        // view gives 0.
        maxScroll = Math.max(0, total - viewH);
        if (followBottom) scroll = maxScroll;
        // Clamped again because the message list can shrink between frames and leave scroll past
        // the new end.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        int y = areaTop - (int) scroll;
        g.method_44379(x0, areaTop, x1, areaBottom);
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        for (Bubble b : bubbles) {
            int bwTotal = Math.min(innerW, b.textWidth() + 12);
            int bx = b.mine() ? (x1 - bwTotal) : x0;
            int by = y;
            // Bubbles wholly above or below the area are skipped; bubbles that are partly visible
            // are still drawn.
            if (by + b.height() >= areaTop && by <= areaBottom) {
                g.method_25294(bx, by, bx + bwTotal, by + b.height(), b.mine() ? COL_MINE : COL_THEIRS);
                int ty = by + 4;
                for (class_5481 s : b.lines()) {
                    g.method_35720(this.field_22793, s, bx + 6, ty, COL_TEXT);
                    ty += 10;
                }
                // createdAt is in seconds, so it is multiplied by 1000 for Date and formatted as
                // local hours and minutes.
                String time = fmt.format(new Date(b.message().createdAt() * 1000L));
                // The timestamp goes on the outer side of the bubble: left of your own messages
                // and right of the peer's.
                g.method_25303(this.field_22793, time, b.mine() ? bx - 2 - this.field_22793.method_1727(time) : bx + bwTotal + 4,
                        by + b.height() - 9, COL_MUTED);
            }
            y += b.height() + 6;
        }
        g.method_44380();

        if (messages.isEmpty()) {
            g.method_25300(this.field_22793, "还没有消息，打个招呼吧", panelX + panelW / 2, areaTop + 20, COL_MUTED);
        }
    }

    private record Bubble(Message message, List<class_5481> lines, int textWidth, int height, boolean mine) {}

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (mx >= panelX && mx <= panelX + panelW && my >= areaTop && my <= areaBottom) {
            followBottom = false;
            // Each wheel unit moves 18 pixels, and a positive sy scrolls up towards older
            // messages; the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(scroll - sy * 18, maxScroll));
            // Being within 1 pixel of the bottom counts as at the bottom, so following resumes
            // once the user scrolls back down.
            if (scroll >= maxScroll - 1) followBottom = true;
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }
    @Override public boolean method_25421() { return true; }
}
