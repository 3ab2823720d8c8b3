/*
 * Offers two actions on one friend: removing the friendship or blocking them. Each button first
 * opens a confirmation dialog. Confirming sends Api.delete to /friends or Api.post to /blocks, and
 * the callback reports the result through the parent's showStatus, asks the parent to refresh and
 * switches back to it. Answering no in the dialog returns to this screen, while the cancel button
 * returns straight to the parent.
 */
package com.garnorix.gui;

import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** 好友管理：删除（仅移除关系）/ 拉黑（删好友 + 阻止互动）。 */
@Environment(EnvType.CLIENT)
public class FriendManageScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8, COL_MUTED = 0xFF8C8C9B;

    /**
     * Typed as FriendsScreen because results are reported through its showStatus and refresh.
     */
    private final FriendsScreen parent;
    private final String friendId;
    private final String friendName;

    private int panelX, panelY, panelW, panelH;

    public FriendManageScreen(FriendsScreen parent, String friendId, String friendName) {
        super(class_2561.method_43470("好友管理"));
        this.parent = parent;
        this.friendId = friendId;
        this.friendName = friendName;
    }

    @Override
    protected void method_25426() {
        panelW = Math.min(300, this.field_22789 - 20);
        // The height is fixed at 168 to hold the three button rows; only the width follows the
        // window.
        panelH = 168;
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        method_37063(class_4185.method_46430(class_2561.method_43470("删除好友"), b -> confirmDelete())
                .method_46434(panelX + 40, panelY + 62, panelW - 80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("拉黑"), b -> confirmBlock())
                .method_46434(panelX + 40, panelY + 88, panelW - 80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("取消"), b -> method_25419())
                .method_46434(panelX + panelW / 2 - 30, panelY + 122, 60, 20).method_46431());
    }

    private void confirmDelete() {
        class_310 mc = class_310.method_1551();
        // The dialog replaces this screen, and answering no shows this same instance again.
        mc.method_1507(new class_410(ok -> {
            if (ok) deleteFriend();
            else mc.method_1507(this);
        }, class_2561.method_43470("删除好友"), class_2561.method_43470("确定删除「" + friendName + "」吗？")));
    }

    private void confirmBlock() {
        class_310 mc = class_310.method_1551();
        mc.method_1507(new class_410(ok -> {
            if (ok) blockFriend();
            else mc.method_1507(this);
        }, class_2561.method_43470("拉黑"), class_2561.method_43470("拉黑会删除好友，并阻止对方再发消息或邀请。确定吗？")));
    }

    private void deleteFriend() {
        Identity me = Session.identity();
        if (me == null) {
            parent.showStatus("未登录", true);
            class_310.method_1551().method_1507(parent);
            return;
        }
        // The friend id goes in the path, and the request only removes the friendship.
        Api.delete("/friends/" + friendId, me.token, r -> {
            if (r.ok()) parent.showStatus("已删除好友：" + friendName, false);
            else parent.showStatus(Session.describe(r), true);
            // Refresh and navigation run on success and failure alike, so the user always returns
            // to the list with a status message.
            parent.refresh();
            // Switches to the parent rather than back here, because the dialog replaced this
            // screen.
            class_310.method_1551().method_1507(parent);
        });
    }

    private void blockFriend() {
        Identity me = Session.identity();
        if (me == null) {
            parent.showStatus("未登录", true);
            class_310.method_1551().method_1507(parent);
            return;
        }
        JsonObject body = new JsonObject();
        // Unlike delete, block sends the account id in a JSON body.
        body.addProperty("accountId", friendId);
        Api.post("/blocks", body, me.token, r -> {
            if (r.ok()) parent.showStatus("已拉黑：" + friendName, false);
            else parent.showStatus(Session.describe(r), true);
            parent.refresh();
            class_310.method_1551().method_1507(parent);
        });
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

        g.method_25294(x0 + 12, y0 + 12, x0 + 14, y0 + 26, COL_ACCENT);
        g.method_25303(this.field_22793, "好友管理 · " + friendName, x0 + 20, y0 + 12, COL_TEXT);
        g.method_25294(x0 + 12, y0 + 36, x1 - 12, y0 + 37, COL_BORDER);
        // Only the delete action is explained here; the block consequences are spelled out in its
        // confirmation dialog.
        g.method_25303(this.field_22793, "删除只是移除好友关系", x0 + 16, y0 + 44, COL_MUTED);
    }

    @Override
    public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }

    @Override public boolean method_25421() { return true; }
}
