/*
 * Account panel that offers buttons to copy either code, open the restore and block-list screens,
 * or close. It reads Session.identity() on every frame, so its rows always show the current
 * identity. init computes the panel position and size once and stores them in fields that the
 * drawing code reads. Closing returns to the screen that opened it.
 */
package com.garnorix.gui;

import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 账号面板：角色名、身份码、恢复码（含一键复制），以及恢复账号和黑名单入口。
 */
@Environment(EnvType.CLIENT)
public class AccountScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8;
    private static final int COL_MUTED = 0xFF8C8C9B;

    private final class_437 parent;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Message set by copy. It is drawn only when non-empty and survives re-init, because init
     * never resets it.
     */
    private String status = "";

    public AccountScreen(class_437 parent) {
        super(class_2561.method_43470("账号"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The width is capped at 380 but keeps 10 pixels of margin on each side of narrow windows.
        // The height is fixed, so on windows shorter than 250 pixels panelY goes negative.
        this.panelW = Math.min(380, this.field_22789 - 20);
        this.panelH = 250;
        this.panelX = (this.field_22789 - this.panelW) / 2;
        this.panelY = (this.field_22790 - this.panelH) / 2;

        int left = this.panelX + 20;
        int right = this.panelX + this.panelW - 20;
        // Two columns with an 8-pixel gap. For panelW 380 the inner span is 340, so each button is
        // (340 - 8) / 2 = 166 wide.
        int halfWidth = (right - left - 8) / 2;
        // The button rows at +118 and +146 sit just below the note text that render draws at +102
        // and +112.
        int buttonY = this.panelY + 118;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("复制身份码"), button -> copy(true))
                .method_46434(left, buttonY, halfWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("复制恢复码"), button -> copy(false))
                .method_46434(left + halfWidth + 8, buttonY, halfWidth, 20).method_46431());
        // Both sub-screens receive this panel as their parent.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("恢复账号"),
                        button -> class_310.method_1551().method_1507(new RestoreScreen(this)))
                .method_46434(left, buttonY + 28, halfWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("黑名单"),
                        button -> class_310.method_1551().method_1507(new BlockListScreen(this)))
                .method_46434(left + halfWidth + 8, buttonY + 28, halfWidth, 20).method_46431());
        // A centred, 60-wide close button 32 pixels above the panel bottom. The status line at
        // bottom - 50 sits above it.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), button -> method_25419())
                .method_46434(this.panelX + this.panelW / 2 - 30, this.panelY + this.panelH - 32, 60, 20)
                .method_46431());
    }

    private void copy(boolean identityCode) {
        Identity id = Session.identity();
        // Without an identity the click does nothing and leaves the status unchanged.
        if (id == null) {
            return;
        }
        String value = identityCode ? id.identityCode : id.recoveryCode;
        // A null or empty value sets a message instead of copying.
        if (value == null || value.isEmpty()) {
            this.status = "没有可复制的内容";
            return;
        }
        class_310.method_1551().field_1774.method_1455(value);
        this.status = identityCode ? "身份码已复制" : "恢复码已复制";
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the default background, then dims everything with a translucent black layer before
        // drawing the opaque panel.
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);

        int right = this.panelX + this.panelW;
        int bottom = this.panelY + this.panelH;
        graphics.method_25294(this.panelX, this.panelY, right, bottom, COL_PANEL);
        // These four 1-pixel rectangles form the border along the top, bottom, left and right
        // edges.
        graphics.method_25294(this.panelX, this.panelY, right, this.panelY + 1, COL_BORDER);
        graphics.method_25294(this.panelX, bottom - 1, right, bottom, COL_BORDER);
        graphics.method_25294(this.panelX, this.panelY, this.panelX + 1, bottom, COL_BORDER);
        graphics.method_25294(right - 1, this.panelY, right, bottom, COL_BORDER);

        graphics.method_25294(this.panelX + 12, this.panelY + 12, this.panelX + 14, this.panelY + 26, COL_ACCENT);
        graphics.method_25303(this.field_22793, "账号", this.panelX + 20, this.panelY + 12, COL_TEXT);
        graphics.method_25294(this.panelX + 12, this.panelY + 34, right - 12, this.panelY + 35, COL_BORDER);

        Identity id = Session.identity();
        // Returning early hides the rows, the note and the status line until an identity exists.
        if (id == null) {
            graphics.method_25303(this.field_22793, "还没有完成注册", this.panelX + 20, this.panelY + 46, COL_MUTED);
            return;
        }
        drawRow(graphics, this.panelX + 20, this.panelY + 44, "角色名", id.mcName);
        drawRow(graphics, this.panelX + 20, this.panelY + 64, "身份码", id.identityCode);
        drawRow(graphics, this.panelX + 20, this.panelY + 84, "恢复码", id.recoveryCode);

        graphics.method_25303(this.field_22793, "恢复码用于换电脑找回账号，请单独保存；", this.panelX + 20, this.panelY + 102, COL_MUTED);
        graphics.method_25303(this.field_22793, "恢复后旧设备的登录会失效。", this.panelX + 20, this.panelY + 112, COL_MUTED);

        if (!this.status.isEmpty()) {
            graphics.method_25303(this.field_22793, this.status, this.panelX + 20, bottom - 50, COL_ACCENT);
        }
    }

    private void drawRow(class_332 graphics, int x, int y, String key, String value) {
        graphics.method_25303(this.field_22793, key, x, y, COL_MUTED);
        // Values are offset 64 pixels from their keys, and null is shown as "-".
        graphics.method_25303(this.field_22793, value == null ? "-" : value, x + 64, y, COL_TEXT);
    }

    @Override
    public void method_25419() {
        // Returns to the stored parent instead of closing every screen; does nothing if the client
        // reference is unset.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
