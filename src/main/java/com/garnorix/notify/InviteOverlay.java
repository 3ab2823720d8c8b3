/*
 * Holds at most one pending invite in static fields and draws it as a HUD card. show overwrites
 * the fields and restarts the timer. active decides visibility. accept and dismiss both end by
 * clearing the card: accept hands the invite id to JoinFlow, and dismiss sends a decline first.
 * render lays out fixed pixel boxes from the right edge and shortens the inviter name to fit.
 */
package com.garnorix.notify;

import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.JoinFlow;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * 屏幕右上角的「房间邀请」小卡片：F9 加入 / F10 忽略，显示 120 秒后不再生效。
 */
@Environment(EnvType.CLIENT)
public final class InviteOverlay {

    public static final class_2960 LAYER = class_2960.method_60655("garnorix", "invite_card");

    private static final long TIMEOUT_MS = 120_000L;

    private static String inviteId;
    private static String inviter;
    private static String host;
    private static int port;
    /**
     * Set only by show. clear leaves it as it is, because active already returns false once
     * inviteId is null.
     */
    private static long shownAt;

    private InviteOverlay() {
    }

    /** 收到新邀请：替换卡片并重计 120 秒。 */
    public static void show(String id, String name, String serverHost, int serverPort) {
        inviteId = id;
        inviter = name;
        host = serverHost;
        port = serverPort;
        shownAt = System.currentTimeMillis();
    }

    /** 收掉卡片。 */
    public static void clear() {
        inviteId = null;
        inviter = null;
        host = null;
        port = 0;
    }

    /** 是否有邀请且未过 120 秒。 */
    public static boolean active() {
        // Example: a card shown at time T stays active through T + 119999 ms and stops at T +
        // 120000. Expiry only hides the card; it does not clear the fields.
        return inviteId != null && System.currentTimeMillis() - shownAt < TIMEOUT_MS;
    }

    /** 接受邀请：转入房间流程，失败静默。没有身份或邀请时只收起卡片。 */
    public static void accept() {
        Identity identity = Session.identity();
        if (identity == null || inviteId == null) {
            clear();
            return;
        }
        // The id is copied first because clear sets inviteId to null. The error callback does
        // nothing, so a failed accept or room-access call shows nothing to the player.
        String id = inviteId;
        clear();
        JoinFlow.join(id, error -> {
        });
    }

    /** 忽略邀请：通知服务端拒绝（结果不处理）并收起卡片。 */
    public static void dismiss() {
        Identity identity = Session.identity();
        if (identity != null && inviteId != null) {
            // The decline URL is built from inviteId before clear runs below. The card is cleared
            // even when there is no identity and nothing is sent.
            Api.post("/invites/" + inviteId + "/decline", new JsonObject(), identity.token, result -> {
            });
        }
        clear();
    }

    /** HUD 渲染：只在世界内、无 GUI、有卡片时画。 */
    public static void render(class_332 graphics) {
        if (!active()) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        // 打开任何界面（包括聊天窗）时都不显示卡片
        if (minecraft.field_1724 == null || minecraft.field_1755 != null) {
            return;
        }
        int width = 220;
        int height = 46;
        // Right-aligned with an 8-pixel margin from the value returned by
        // method_22683().method_4486().
        int x = minecraft.method_22683().method_4486() - width - 8;
        int y = 8;
        graphics.method_25294(x, y, x + width, y + height, 0xE614141C);
        // The accent bar covers the left edge, which is why only the other three sides get a
        // border line.
        graphics.method_25294(x, y, x + 3, y + height, 0xFF4ADE80);         // 左侧强调条
        // 边框：上、下、右三边
        graphics.method_25294(x, y, x + width, y + 1, 0xFF2E2E3A);
        graphics.method_25294(x, y + height - 1, x + width, y + height, 0xFF2E2E3A);
        graphics.method_25294(x + width - 1, y, x + width, y + height, 0xFF2E2E3A);

        graphics.method_25303(minecraft.field_1772, "房间邀请", x + 10, y + 6, 0xFF4ADE80);

        String who = inviter == null ? "好友" : inviter;
        // 名字过长时截断加省略号，防止溢出卡片
        if (minecraft.field_1772.method_1727(who) > width - 20) {
            while (minecraft.field_1772.method_1727(who + "…") > width - 20 && who.length() > 2) {
                who = who.substring(0, who.length() - 1);
            }
            who += "…";
        }
        graphics.method_25303(minecraft.field_1772, who + " 邀请你加入", x + 10, y + 17, 0xFFF4F4F8);

        // 两个按键提示块：「加入 F9」/「忽略 F10」
        int joinX = x + 10;
        int joinY = y + 30;
        graphics.method_25294(joinX, joinY, joinX + 74, joinY + 14, 0xFF1E3A2C);
        graphics.method_25303(minecraft.field_1772, "加入 F9", joinX + 8, joinY + 3, 0xFF4ADE80);
        // Each key hint block is 74 pixels wide, and the second starts 80 pixels after the first,
        // leaving a 6-pixel gap.
        int dismissX = joinX + 80;
        graphics.method_25294(dismissX, joinY, dismissX + 74, joinY + 14, 0xFF33222A);
        graphics.method_25303(minecraft.field_1772, "忽略 F10", dismissX + 6, joinY + 3, 0xFFF87171);
    }
}
