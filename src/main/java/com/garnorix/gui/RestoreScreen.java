/*
 * Restores an account on this device from an identity code and a recovery code. method_25426
 * places two text boxes and two buttons inside a centred panel, and method_25420 draws the panel
 * from the same stored bounds. Submitting, by button or Enter key, normalises both inputs, checks
 * their lengths and posts them to /accounts/restore. The callback stores the returned Identity,
 * resets and re-establishes Session, and opens FriendsScreen. The error and submitting fields
 * carry state from submit and its callback into the status line that method_25420 draws.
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
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** 用身份码 + 恢复码在当前设备恢复账号登录态。 */
@Environment(EnvType.CLIENT)
public class RestoreScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8;
    private static final int COL_MUTED = 0xFF8C8C9B;
    private static final int COL_ERROR = 0xFFF87171;

    private final AccountScreen parent;
    private class_342 codeBox;
    private class_342 recoveryBox;
    /**
     * Message for the status line; null means no error, and when set it takes priority over the
     * in-progress text.
     */
    private String error;
    /**
     * Set while a request is in flight, so repeated clicks or Enter presses don't send a second
     * restore request.
     */
    private boolean submitting;

    /**
     * Panel bounds are computed in method_25426 and read when drawing; the text boxes and buttons
     * are positioned from the same values.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public RestoreScreen(final AccountScreen parent) {
        super(class_2561.method_43470("恢复账号"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is 340 wide but shrinks to leave a 10-pixel margin on each side in narrow
        // windows: a width of 300 gives panelW 280 and panelX 10.
        this.panelW = Math.min(340, this.field_22789 - 20);
        this.panelH = 210;
        this.panelX = (this.field_22789 - this.panelW) / 2;
        this.panelY = (this.field_22790 - this.panelH) / 2;

        this.codeBox = new class_342(this.field_22793, this.panelX + 20, this.panelY + 52, this.panelW - 40, 20, class_2561.method_43470("身份码"));
        // A limit of 9 fits the 8 code characters plus one dash; the recovery box's limit of 19
        // fits 16 characters plus three dashes.
        this.codeBox.method_1880(9);
        this.codeBox.method_47404(class_2561.method_43470("身份码 XXXX-XXXX"));
        this.method_25395(this.codeBox);
        this.method_37063(this.codeBox);

        this.recoveryBox = new class_342(this.field_22793, this.panelX + 20, this.panelY + 88, this.panelW - 40, 20, class_2561.method_43470("恢复码"));
        this.recoveryBox.method_1880(19);
        this.recoveryBox.method_47404(class_2561.method_43470("恢复码 XXXX-XXXX-XXXX-XXXX"));
        this.method_37063(this.recoveryBox);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("恢复"), b -> this.submit())
                .method_46434(this.panelX + this.panelW - 148, this.panelY + this.panelH - 34, 60, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("取消"), b -> this.method_25419())
                .method_46434(this.panelX + this.panelW - 80, this.panelY + this.panelH - 34, 60, 20).method_46431());
    }

    private void submit() {
        if (this.submitting) {
            return;
        }
        // Both inputs are upper-cased and stripped of everything but digits and letters, so
        // "ab12-cd34" becomes "AB12CD34" and passes the 8-character check.
        String code = this.codeBox.method_1882().toUpperCase().replaceAll("[^0-9A-Z]", "");
        String recoveryCode = this.recoveryBox.method_1882().toUpperCase().replaceAll("[^0-9A-Z]", "");
        if (code.length() != 8) {
            this.error = "身份码是 8 位";
            return;
        }
        if (recoveryCode.length() != 16) {
            this.error = "恢复码是 16 位";
            return;
        }
        // The flag is set and the old error cleared only after both length checks pass, so invalid
        // input never sends a request.
        this.submitting = true;
        this.error = null;
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("recoveryCode", recoveryCode);
        Api.post("/accounts/restore", body, null, res -> {
            // Cleared before the result is checked, so a failed request lets the user try again.
            this.submitting = false;
            if (!res.ok()) {
                this.error = Session.describe(res);
                return;
            }
            JsonObject data = res.data();
            Identity id = new Identity();
            id.accountId = data.get("accountId").getAsString();
            id.identityCode = data.get("identityCode").getAsString();
            id.mcName = data.get("mcName").getAsString();
            id.token = data.get("token").getAsString();
            id.recoveryCode = data.get("recoveryCode").getAsString();
            // The new identity is saved before Session.reset and Session.ensure run; ensure gets
            // empty success and failure callbacks, so its outcome is not reported here.
            id.save();
            Session.reset();
            Session.ensure(i -> { }, e -> { });
            // On success it opens FriendsScreen directly instead of returning to parent.
            class_310.method_1551().method_1507(new FriendsScreen(null));
        });
    }

    @Override
    public void method_25420(final class_332 g, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);
        int l = this.panelX;
        int t = this.panelY;
        int r = l + this.panelW;
        int b = t + this.panelH;
        g.method_25294(l, t, r, b, COL_PANEL);
        g.method_25294(l, t, r, t + 1, COL_BORDER);
        g.method_25294(l, b - 1, r, b, COL_BORDER);
        g.method_25294(l, t, l + 1, b, COL_BORDER);
        g.method_25294(r - 1, t, r, b, COL_BORDER);
        g.method_25294(l + 12, t + 12, l + 14, t + 26, COL_ACCENT);
        g.method_25303(this.field_22793, "恢复账号", l + 20, t + 12, COL_TEXT);
        g.method_25303(this.field_22793, "输入旧账号的身份码和恢复码", l + 20, t + 34, COL_MUTED);
        // Status line: the error comes first, then the progress text, otherwise the warning that
        // the old device's login stops working.
        if (this.error != null) {
            g.method_25303(this.field_22793, this.error, l + 20, t + 116, COL_ERROR);
        } else if (this.submitting) {
            g.method_25303(this.field_22793, "验证中…", l + 20, t + 116, COL_MUTED);
        } else {
            g.method_25303(this.field_22793, "恢复后旧设备的登录会失效", l + 20, t + 116, COL_MUTED);
        }
    }

    @Override
    public boolean method_25404(final class_11908 event) {
        // 257 = 回车键
        if (event.comp_4795() == 257) {
            // Enter submits from either box and returns true, so the key is not passed on to
            // super.
            this.submit();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
