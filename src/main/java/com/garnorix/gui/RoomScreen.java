/*
 * A host-side panel that lists players on the local server and lets the host kick any player who
 * is not the host. The players list is rebuilt from a copy the server thread makes when the screen
 * opens and every tick in method_25393, so drawing and clicking see the current set. drawPanel and
 * method_25402 compute the same row geometry, so a click on a drawn kick button maps to the same
 * entry. kick disconnects the player through the server, refreshes the list, and posts a ban for
 * that name to the room's endpoint when both a session identity and a room exist.
 */
package com.garnorix.gui;

import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.room.RoomManager;
import com.garnorix.session.Identity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** 房主的成员管理面板：列出房间成员，可单独踢出。 */
@Environment(EnvType.CLIENT)
public class RoomScreen extends class_437 {

    private static final int COL_DIM = 0x99000000;
    private static final int COL_PANEL = 0xFF141419;
    private static final int COL_ROW = 0xFF1E1E26;
    private static final int COL_ROW_ALT = 0xFF191921;
    private static final int COL_BORDER = 0xFF2E2E3A;
    private static final int COL_ACCENT = 0xFF4ADE80;
    private static final int COL_TEXT = 0xFFF4F4F8;
    private static final int COL_MUTED = 0xFF8C8C9B;
    private static final int COL_ERROR = 0xFFF87171;

    private final class_437 parent;
    /**
     * Rebuilt on every refresh; it keeps the server's list order, which is also the row order used
     * for both drawing and hit-testing.
     */
    private final List<PlayerEntry> players = new ArrayList<>();

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public RoomScreen(final class_437 parent) {
        super(class_2561.method_43470("房间成员"));
        this.parent = parent;
    }

    /** 成员行：名字、是否房主、对应的服务器玩家。 */
    @Environment(EnvType.CLIENT)
    private record PlayerEntry(String name, boolean host, class_3222 player) {
    }

    @Override
    protected void method_25426() {
        this.panelW = Math.min(340, this.field_22789 - 20);
        // Height is capped at 260 but shrinks to fit the window with a 10-pixel margin, which
        // changes how many rows fit.
        this.panelH = Math.min(260, this.field_22790 - 20);
        this.panelX = (this.field_22789 - this.panelW) / 2;
        this.panelY = (this.field_22790 - this.panelH) / 2;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> this.method_25419())
                .method_46434(this.panelX + this.panelW - 72, this.panelY + this.panelH - 28, 60, 20).method_46431());

        this.refreshPlayers();
    }

    @Override
    public void method_25393() {
        // 列表每 tick 从本地服务器重新读取一次。
        this.refreshPlayers();
    }

    private void refreshPlayers() {
        class_310 mc = class_310.method_1551();
        class_1132 server = mc.method_1576();
        // With no server the list stays empty and the panel shows its empty message.
        if (server == null) {
            this.players.clear();
            return;
        }
        // The server thread changes its player list, so it is copied there and the rows are
        // rebuilt from the copy back on the client thread.
        server.execute(() -> {
            List<class_3222> online = List.copyOf(server.method_3760().method_14571());
            mc.execute(() -> {
                this.players.clear();
                for (class_3222 p : online) {
                    // An entry is the host when its method_5667 value equals that of
                    // mc.field_1724; if field_1724 is null, no entry is marked host and every row
                    // gets a kick button.
                    boolean host = mc.field_1724 != null && p.method_5667().equals(mc.field_1724.method_5667());
                    this.players.add(new PlayerEntry(p.method_5477().getString(), host, p));
                }
            });
        });
    }

    private void kick(final PlayerEntry entry) {
        class_1132 server = class_310.method_1551().method_1576();
        // Host entries are never kicked, even if this method is called directly.
        if (server == null || entry.host()) {
            return;
        }
        // The disconnect is handed to server.execute rather than run inline on the calling thread.
        server.execute(() -> entry.player().field_13987.method_52396(class_2561.method_43470("你被房主移出了房间")));
        this.refreshPlayers();

        // 同步封禁到服务端。
        Identity id = Session.identity();
        RoomManager.Room room = RoomManager.room();
        if (id != null && room != null) {
            JsonObject body = new JsonObject();
            body.addProperty("mcName", entry.name());
            Api.post("/rooms/" + room.roomId() + "/ban", body, id.token, res -> { });
        }
    }

    @Override
    public void method_25420(final class_332 g, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_DIM);
        this.drawPanel(g, mouseX, mouseY);
    }

    private void drawPanel(final class_332 g, final int mouseX, final int mouseY) {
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
        g.method_25303(this.field_22793, "房间成员（" + this.players.size() + "）", l + 20, t + 12, COL_TEXT);
        g.method_25294(l + 12, t + 34, r - 12, t + 35, COL_BORDER);

        if (this.players.isEmpty()) {
            g.method_25303(this.field_22793, "还没有人加入", l + 18, t + 48, COL_MUTED);
        }
        int rowTop = t + 44;
        int rowH = 22;
        // Rows are 22 pixels apart, and 90 pixels of the panel are kept for the header and footer.
        // A 260-high panel fits (260-90)/22 = 7 rows, so with 10 players the footer reads 还有 3 人….
        int maxRows = (this.panelH - 90) / rowH;
        for (int i = 0; i < Math.min(this.players.size(), maxRows); i++) {
            PlayerEntry entry = this.players.get(i);
            int y = rowTop + i * rowH;
            g.method_25294(l + 12, y, r - 12, y + 20, (i % 2 == 0) ? COL_ROW : COL_ROW_ALT);
            g.method_25294(l + 18, y + 8, l + 22, y + 12, entry.host() ? COL_ACCENT : 0xFF6B8CAE);
            g.method_25303(this.field_22793, entry.name(), l + 28, y + 6, COL_TEXT);

            if (entry.host()) {
                String tag = "房主";
                int tagW = this.field_22793.method_1727(tag);
                g.method_25303(this.field_22793, tag, r - 24 - tagW, y + 6, COL_MUTED);
            } else {
                int bw = 44;
                int bh = 14;
                // The kick button is 44x14, sits 18 pixels in from the right edge and 3 pixels
                // below the row top; method_25402 repeats these numbers, so change both together.
                int bx = r - 18 - bw;
                int by = y + 3;
                boolean hover = isInside(mouseX, mouseY, bx, by, bw, bh);
                g.method_25294(bx, by, bx + bw, by + bh, hover ? 0xFF5A2A2A : 0xFF33222A);
                g.method_25303(this.field_22793, "踢出", bx + 8, by + 3, COL_ERROR);
            }
        }

        if (this.players.size() > maxRows) {
            g.method_25303(this.field_22793, "还有 " + (this.players.size() - maxRows) + " 人…", l + 16, b - 48, COL_MUTED);
        }
        g.method_25303(this.field_22793, "只有房主能看到并管理这个列表", l + 12, b - 38, COL_MUTED);
    }

    @Override
    public boolean method_25402(final class_11909 event, final boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int l = this.panelX;
        int r = l + this.panelW;
        int t = this.panelY;
        // Uses the same row geometry as drawPanel; only drawn rows, up to maxRows, are tested, and
        // host rows are skipped because they have no button.
        int rowTop = t + 44;
        int rowH = 22;
        int maxRows = (this.panelH - 90) / rowH;
        for (int i = 0; i < Math.min(this.players.size(), maxRows); i++) {
            PlayerEntry entry = this.players.get(i);
            if (entry.host()) {
                continue;
            }
            int y = rowTop + i * rowH;
            int bw = 44;
            int bh = 14;
            int bx = r - 18 - bw;
            int by = y + 3;
            if (isInside(mouseX, mouseY, bx, by, bw, bh)) {
                this.kick(entry);
                // Returns true after the first hit, so the click is not also passed to super.
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    private static boolean isInside(final double mouseX, final double mouseY, final int x, final int y, final int width, final int height) {
        // Left and top edges count as inside and right and bottom edges do not, so two touching
        // areas never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public void method_25419() {
        // Returns to the screen given to the constructor; nothing happens if field_22787 is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
