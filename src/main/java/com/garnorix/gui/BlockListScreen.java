/*
 * Shows the signed-in account's blocked users in a centred panel and lets each one be unblocked
 * with a button on its row. Opening the panel computes its bounds and fetches the list with
 * Api.get("/blocks"). The callback rebuilds the blocked list and the status line, which the
 * drawing code reads every frame. Clicks are hit-tested against the same row geometry the drawing
 * uses. Unblocking sends Api.delete and then reloads the whole list, and closing hands control
 * back to the screen that opened this one.
 */
package com.garnorix.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** 黑名单：查看自己拉黑的人，点击解除。 */
@Environment(EnvType.CLIENT)
public class BlockListScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_ROW = 0xFF1E1E26, COL_ROW_ALT = 0xFF191921;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8, COL_MUTED = 0xFF8C8C9B, COL_ERROR = 0xFFF87171;

    /**
     * One row per blocked account: accountId builds the delete path, and name is only displayed.
     */
    private record Blocked(String accountId, String name) {}

    private final class_437 parent;
    private final List<Blocked> blocked = new ArrayList<>();

    private int panelX, panelY, panelW, panelH;
    /**
     * Status text drawn at the bottom of the panel; load, unblock, or an error string from
     * Session.describe replaces it.
     */
    private String status = "正在加载…";

    public BlockListScreen(class_437 parent) {
        super(class_2561.method_43470("黑名单"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 340x260 but shrinks to keep a 10-pixel margin on each side; a
        // 300-wide window gives panelW 280 and panelX 10.
        panelW = Math.min(340, this.field_22789 - 20);
        panelH = Math.min(260, this.field_22790 - 20);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> method_25419())
                .method_46434(panelX + panelW - 72, panelY + panelH - 28, 60, 20).method_46431());

        // Runs on every layout pass, so laying the screen out again also fetches the list again.
        load();
    }

    private void load() {
        Identity me = Session.identity();
        // Without an identity there is no token, so no request is sent and the current rows stay
        // as they are.
        if (me == null) { status = "还没有完成注册"; return; }
        Api.get("/blocks", me.token, r -> {
            if (!r.ok() || r.data() == null) { status = Session.describe(r); return; }
            // Cleared only after a successful response, so a failed reload keeps the previous rows
            // on screen.
            blocked.clear();
            JsonElement el = r.data().get("blocks");
            if (el != null && el.isJsonArray()) {
                for (JsonElement e : el.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    // Each entry must be an object with accountId and mcName; if a field is
                    // missing the parse throws part-way, and the entries read so far stay in the
                    // list.
                    blocked.add(new Blocked(o.get("accountId").getAsString(), o.get("mcName").getAsString()));
                }
            }
            status = blocked.isEmpty() ? "黑名单是空的" : "共 " + blocked.size() + " 人";
        });
    }

    private void unblock(Blocked b) {
        Identity me = Session.identity();
        if (me == null) return;
        Api.delete("/blocks/" + b.accountId(), me.token, r -> {
            status = r.ok() ? "已解除拉黑：" + b.name() : Session.describe(r);
            // Reloads on success and failure alike; when the reload succeeds its callback
            // overwrites this message with the empty or count text.
            load();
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

        g.method_25294(x0 + 12, y0 + 12, x0 + 14, y0 + 26, COL_ERROR);
        g.method_25303(this.field_22793, "黑名单（" + blocked.size() + "）", x0 + 20, y0 + 12, COL_TEXT);
        g.method_25294(x0 + 12, y0 + 34, x1 - 12, y0 + 35, COL_BORDER);

        int listTop = y0 + 44;
        int rowH = 22;
        // 96 pixels are reserved for the header and footer, so panelH 260 leaves 164 / 22 = 7
        // visible rows.
        int maxRows = (panelH - 96) / rowH;
        for (int i = 0; i < Math.min(blocked.size(), maxRows); i++) {
            Blocked b = blocked.get(i);
            int ry = listTop + i * rowH;
            g.method_25294(x0 + 12, ry, x1 - 12, ry + rowH - 2, i % 2 == 0 ? COL_ROW : COL_ROW_ALT);
            g.method_25303(this.field_22793, b.name(), x0 + 18, ry + 6, COL_TEXT);
            int bw = 64, bh = 14;
            // The button sits 18 pixels in from the right edge and 3 below the row top;
            // method_25402 repeats these numbers, so both places must change together.
            int bx = x1 - 18 - bw, by = ry + 3;
            g.method_25294(bx, by, bx + bw, by + bh, inside(mouseX, mouseY, bx, by, bw, bh) ? 0xFF2A3A2A : 0xFF1E2A1E);
            g.method_25303(this.field_22793, "解除拉黑", bx + 6, ry + 6, COL_ACCENT);
        }
        // Rows past maxRows are never drawn or clickable and there is no scrolling; only their
        // count is shown.
        if (blocked.size() > maxRows) {
            g.method_25303(this.field_22793, "还有 " + (blocked.size() - maxRows) + " 人…", x0 + 16, y1 - 48, COL_MUTED);
        }

        g.method_25303(this.field_22793, status, x0 + 12, y1 - 38, COL_MUTED);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean dbl) {
        // Rebuilds the layout with the drawing method's numbers instead of storing button
        // rectangles, so hits match exactly what is visible.
        double mx = click.comp_4798(), my = click.comp_4799();
        int x0 = panelX, x1 = panelX + panelW;
        int listTop = panelY + 44, rowH = 22;
        int maxRows = (panelH - 96) / rowH;
        for (int i = 0; i < Math.min(blocked.size(), maxRows); i++) {
            int ry = listTop + i * rowH;
            int bw = 64, bh = 14;
            int bx = x1 - 18 - bw, by = ry + 3;
            // Returns true so the default handler does not also act on this click.
            if (inside(mx, my, bx, by, bw, bh)) { unblock(blocked.get(i)); return true; }
        }
        return super.method_25402(click, dbl);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the left and top edges count as hits and the right and bottom edges do
        // not, so boxes that touch never both match one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Returns to the screen given to the constructor, and does nothing when field_22787 is null.
     */
    @Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }
    @Override public boolean method_25421() { return true; }
}
