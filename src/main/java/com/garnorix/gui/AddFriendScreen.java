/*
 * Dialog that normalises a typed identity code and posts it as a friend request. submit rejects a
 * missing identity, a malformed code and a second click while a request is pending. On success the
 * callback reports to the parent FriendsScreen, refreshes it and returns there; on failure it
 * stores a readable error. render shows one of three lines: the error, a sending notice or a hint,
 * in that order of priority. Enter runs the same submit path as the confirm button.
 */
package com.garnorix.gui;

import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 输入对方 8 位身份码发送好友请求。
 */
@Environment(EnvType.CLIENT)
public class AddFriendScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8;
    private static final int COL_MUTED = 0xFF8C8C9B;
    private static final int COL_ERROR = 0xFFF87171;

    /**
     * The concrete type is needed because a successful request calls showStatus and refresh on it.
     */
    private final FriendsScreen parent;
    private class_342 codeBox;
    /**
     * Null means no error; it is cleared at the start of each accepted submit.
     */
    private String error;
    /**
     * True while a request is pending. It blocks further submits and switches the status line to
     * the sending notice.
     */
    private boolean submitting;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public AddFriendScreen(FriendsScreen parent) {
        super(class_2561.method_43470("添加好友"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.panelW = Math.min(280, this.field_22789 - 20);
        this.panelH = 148;
        this.panelX = (this.field_22789 - this.panelW) / 2;
        this.panelY = (this.field_22790 - this.panelH) / 2;

        this.codeBox = new class_342(this.field_22793, this.panelX + 20, this.panelY + 54,
                this.panelW - 40, 20, class_2561.method_43470("身份码"));
        // Nine characters fit an 8-character code plus one separator, as in K7M2-9QXF.
        this.codeBox.method_1880(9);
        this.codeBox.method_47404(class_2561.method_43470("XXXX-XXXX"));
        // Focused when the dialog opens, so typing goes straight into the box.
        this.method_25395(this.codeBox);
        this.method_37063(this.codeBox);

        // Confirm and cancel sit side by side at the bottom right, 8 pixels apart.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("确定"), button -> submit())
                .method_46434(this.panelX + this.panelW - 148, this.panelY + this.panelH - 34, 60, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("取消"), button -> method_25419())
                .method_46434(this.panelX + this.panelW - 80, this.panelY + this.panelH - 34, 60, 20)
                .method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);

        int right = this.panelX + this.panelW;
        int bottom = this.panelY + this.panelH;
        graphics.method_25294(this.panelX, this.panelY, right, bottom, COL_PANEL);
        graphics.method_25294(this.panelX, this.panelY, right, this.panelY + 1, COL_BORDER);
        graphics.method_25294(this.panelX, bottom - 1, right, bottom, COL_BORDER);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + 1, bottom, COL_BORDER);
        graphics.method_25294(right - 1, this.panelY, right, bottom, COL_BORDER);

        graphics.method_25294(this.panelX + 12, this.panelY + 12, this.panelX + 14, this.panelY + 26, COL_ACCENT);
        graphics.method_25303(this.field_22793, "添加好友", this.panelX + 20, this.panelY + 12, COL_TEXT);
        graphics.method_25303(this.field_22793, "输入对方的 8 位身份码", this.panelX + 20, this.panelY + 38, COL_MUTED);

        // The error takes priority over the sending notice, and the hint shows only when neither
        // applies.
        if (this.error != null) {
            graphics.method_25303(this.field_22793, this.error, this.panelX + 20, this.panelY + 80, COL_ERROR);
        } else if (this.submitting) {
            graphics.method_25303(this.field_22793, "发送中…", this.panelX + 20, this.panelY + 80, COL_MUTED);
        } else {
            graphics.method_25303(this.field_22793, "对方同意后，就会出现在好友列表里", this.panelX + 20, this.panelY + 80, COL_MUTED);
        }
    }

    private void submit() {
        if (this.submitting) {
            return;
        }
        Identity id = Session.identity();
        if (id == null) {
            this.error = "还没有完成注册，请返回重试";
            return;
        }
        // 输入可能带连字符、小写：去分隔符、转大写
        String code = this.codeBox.method_1882().toUpperCase().replaceAll("[^0-9A-Z]", "");
        // Also catches codes that stripping has shortened, for example "K7M2 9QX", which leaves
        // only 7 characters.
        if (code.length() != 8) {
            this.error = "身份码是 8 位，例如 K7M2-9QXF";
            return;
        }
        // The flag is set and the error cleared before the request, so render switches to the
        // sending notice.
        this.submitting = true;
        this.error = null;
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        Api.post("/friends/requests", body, id.token, result -> {
            // Cleared first on both outcomes, so a failed attempt can be retried.
            this.submitting = false;
            if (result.ok()) {
                JsonObject data = result.data();
                // Falls back to a generic name when the response has no "to" object.
                String name = data != null && data.has("to") && data.get("to").isJsonObject()
                        ? data.getAsJsonObject("to").get("mcName").getAsString() : "对方";
                // The status and the refresh are applied to the parent before returning to it, so
                // the message is there when it reappears.
                this.parent.showStatus("已向 " + name + " 发送好友请求", false);
                this.parent.refresh();
                method_25419();
            } else {
                // Session.describe turns the failed result into the text shown on the error line.
                this.error = Session.describe(result);
            }
        });
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Enter submits whatever has focus and is consumed. Other keys fall through, so the text
        // box still receives input.
        if (event.comp_4795() == 257) { // Enter
            submit();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            // Returns to the same FriendsScreen instance, keeping its state.
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
