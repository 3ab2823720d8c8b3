/*
 * Client entry point that wires the friends features into the game's lifecycle. At init it
 * registers four things: a screen hook that adds an icon button to the main and pause menus, a
 * per-tick handler, the chat command, and the invite overlay as the last HUD layer. The per-tick
 * handler runs a one-time login, drives RoomManager and Notifier, polls three hotkeys and sends a
 * periodic presence request. A shutdown hook marks the player offline and closes the room. The
 * state that lasts between ticks lives in static fields that the tick handler reads and writes on
 * every call.
 */
package com.garnorix;

import com.google.gson.JsonObject;
import com.garnorix.command.FriendsCommand;
import com.garnorix.gui.FriendsScreen;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.notify.InviteOverlay;
import com.garnorix.notify.Notifier;
import com.garnorix.room.Frpc;
import com.garnorix.room.RoomManager;
import com.garnorix.session.Identity;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7919;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class GarnoRixClient implements ClientModInitializer {

    public static final String MOD_ID = "garnorix";
    public static final String VERSION = "0.6.4";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Sprite that IconButton draws on top of the standard button background, looked up under this
     * mod's namespace.
     */
    private static final class_2960 ENTRY_ICON = class_2960.method_60655(MOD_ID, "friend");

    /**
     * Guards the one-time login in the tick handler. It is set before Session.ensure is called, so
     * a failed login is not retried from here.
     */
    private static boolean bootstrapped;

    @Override
    public void onInitializeClient() {
        // 主菜单和暂停菜单都注入"好友"按钮
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Each branch looks for an anchor widget. A null anchor falls back to fixed
            // coordinates inside addEntryButton.
            if (screen instanceof class_442) {
                addEntryButton(screen, findTitleAnchor(screen));
            } else if (screen instanceof class_433) {
                addEntryButton(screen, findLanAnchor(screen));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!bootstrapped) {
                bootstrapped = true;
                // 首个 tick 登录；登录成功后清掉重启前遗留的 frpc 进程
                Session.ensure(i -> Frpc.killStale(), msg -> { });
            }

            RoomManager.tick();
            Notifier.tick();

            // 好友快捷键 F8。加入(F9)/忽略(F10)快捷键只在邀请浮层亮起时生效。
            boolean down = class_3675.method_15987(client.method_22683(), 297);
            // Nothing opens if a FriendsScreen is already showing; otherwise the current screen
            // becomes the parent the new screen returns to.
            if (down && !shortcutDown && !(client.field_1755 instanceof FriendsScreen)) {
                client.method_1507(new FriendsScreen(client.field_1755));
            }
            shortcutDown = down;

            boolean joinDown = class_3675.method_15987(client.method_22683(), 298);
            if (joinDown && !joinKeyDown && InviteOverlay.active()) {
                InviteOverlay.accept();
            }
            joinKeyDown = joinDown;

            boolean dismissDown = class_3675.method_15987(client.method_22683(), 299);
            if (dismissDown && !dismissKeyDown && InviteOverlay.active()) {
                InviteOverlay.dismiss();
            }
            dismissKeyDown = dismissDown;

            // 每 400 tick(约20秒)向服务端报一次"我还在线"
            presenceTicks++;
            // The counter is incremented before the test, so the first request goes out on the
            // 400th tick, then on ticks 800, 1200 and so on. Ticks where the identity is still
            // null skip the request.
            if (presenceTicks % 400 == 0) {
                Identity id = Session.identity();
                if (id != null) {
                    // The response is ignored; only sending the request matters here.
                    Api.get("/me", id.token, result -> { });
                }
            }
        });

        FriendsCommand.register();
        // 好友加入/邀请浮层：加在 HUD 最顶层
        HudElementRegistry.addLast(InviteOverlay.LAYER, (graphics, tickCounter) -> InviteOverlay.render(graphics));

        // 正常退出时立即标记下线
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // The offline request is sent only when an identity exists, while RoomManager.close()
            // runs either way.
            Identity id = Session.identity();
            if (id != null) {
                Api.post("/presence/offline", new JsonObject(), id.token, result -> { });
            }
            RoomManager.close();
        });

        LOGGER.info("GarnoRix {} initialized", VERSION);
    }

    /**
     * State the tick handler carries between ticks: the presence counter and the previous pressed
     * state of each hotkey.
     */
    private static int presenceTicks;
    private static boolean shortcutDown;
    private static boolean joinKeyDown;
    private static boolean dismissKeyDown;

    private static void addEntryButton(class_437 parent, class_339 anchor) {
        final int x;
        final int y;
        if (anchor != null) {
            // Places the button 4 pixels right of the anchor on the same row; an anchor at x=100
            // with width 200 puts it at x=304.
            x = anchor.method_46426() + anchor.method_25368() + 4;
            y = anchor.method_46427();
        } else if (parent instanceof class_442) {
            // 锚点没找到时的硬算坐标
            x = parent.field_22789 / 2 + 104;
            // Fallback for a 427x240 screen: x = 213 + 104 = 317 and y = 60 + 48 + 72 = 180, the
            // same row findTitleAnchor prefers.
            y = parent.field_22790 / 4 + 48 + 24 * 3;
        } else if (parent instanceof class_433) {
            // The pause-menu fallback pins the 20-pixel button to the top-right corner, with an
            // 8-pixel margin on both sides.
            x = parent.field_22789 - 28;
            y = 8;
        } else {
            // Reached only for screen types other than the two handled above, and no button is
            // added.
            LOGGER.warn("Could not locate the Open-to-LAN button on {}, friends entry skipped",
                    parent.getClass().getSimpleName());
            return;
        }

        // The label is empty; the tooltip set on the next line supplies the text on hover.
        class_4185 entry = new IconButton(x, y, 20, 20, class_2561.method_43473(), button -> open(parent));
        entry.method_47400(class_7919.method_47407(class_2561.method_43470("好友 · GarnoRix")));
        // 经由 Fabric API 的按钮列表登记
        Screens.getButtons(parent).add(entry);
        LOGGER.info("Friends entry added to {} at {},{}", parent.getClass().getSimpleName(), x, y);
    }

    private static void open(class_437 parent) {
        // The menu that owns the button becomes the parent, so leaving the friends screen returns
        // there.
        class_310.method_1551().method_1507(new FriendsScreen(parent));
    }

    /**
     * 按坐标找主菜单里宽 200 的按钮行：优先 s+72 那一行，找不到时用 s+48 那一行。
     */
    private static class_339 findTitleAnchor(class_437 parent) {
        List<class_339> buttons = Screens.getButtons(parent);
        // s is the y of the first 200-wide menu row. With a height of 240, s is 108, so the
        // preferred row is at 180 and the fallback row at 156.
        double s = parent.field_22790 / 4.0 + 48;
        class_339 join = closestRow(buttons, s + 72);
        if (join != null) {
            return join;
        }
        // May return null, which sends addEntryButton to its hard-coded coordinates.
        return closestRow(buttons, s + 48);
    }

    private static class_339 closestRow(List<class_339> buttons, double wantY) {
        class_339 best = null;
        // Starting at 10 means a widget must be strictly closer than 10 pixels to count. Among
        // equally close widgets the first in list order wins, and null means nothing matched.
        double bestDelta = 10;
        for (class_339 widget : buttons) {
            // Only 200-pixel-wide buttons are candidates, so narrower buttons sharing a row are
            // ignored.
            if (widget.method_25368() != 200) {
                continue;
            }
            double delta = Math.abs(widget.method_46427() - wantY);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = widget;
            }
        }
        return best;
    }

    /**
     * 游戏内暂停菜单：按本地化文案找"对局域网开放"按钮。
     */
    private static class_339 findLanAnchor(class_437 parent) {
        // The comparison uses the translated label, so the lookup follows the game's current
        // language. Matching is by exact text, and no match returns null.
        String lanLabel = class_2561.method_43471("menu.shareToLan").getString();
        for (class_339 widget : Screens.getButtons(parent)) {
            if (widget.method_25369().getString().equals(lanLabel)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * 先画默认按钮背景，再在上面画好友图标。
     */
    @Environment(EnvType.CLIENT)
    private static final class IconButton extends class_4185 {
        private IconButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, class_4185.field_40754);
        }

        @Override
        protected void method_75752(class_332 graphics, int mouseX, int mouseY, float deltaTicks) {
            // The icon is inset 2 pixels on each side, which centres the 16x16 sprite inside the
            // 20x20 size addEntryButton uses.
            this.method_75794(graphics);
            graphics.method_52706(class_10799.field_56883, ENTRY_ICON,
                    this.method_46426() + 2, this.method_46427() + 2, 16, 16);
        }
    }
}
