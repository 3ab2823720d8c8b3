/*
 * Stand-in for the game's draw context (class_332). Nothing is rasterised: fills are dropped and
 * the texts and sprites drawn are recorded in order for the launcher's "screen" command. While a
 * scissor box is on, only texts inside it are recorded.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One drawn text (or sprite) at its position. */
    public record Drawn(String text, int x, int y, int color) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public List<Drawn> drawn() {
        return drawn;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        if (scissor == null || (y + 9 > scissor[1] && y < scissor[3] && x < scissor[2] && x + renderer.method_1727(text) > scissor[0])) {
            drawn.add(new Drawn(text, x, y, color));
        }
        return x + renderer.method_1727(text);
    }

    public void method_35720(class_327 renderer, class_5481 line, int x, int y, int color) {
        method_25303(renderer, line.text(), x, y, color);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    /** Records the sprite by its id, or as missing when its texture is not on the class path. */
    public void method_52706(String pipeline, class_2960 sprite, int x, int y, int width, int height) {
        String texture = "/assets/" + sprite.namespace() + "/textures/gui/sprites/" + sprite.path() + ".png";
        boolean present = class_332.class.getResource(texture) != null;
        drawn.add(new Drawn((present ? "[sprite " : "[missing sprite ") + sprite + "]", x, y, 0));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void method_44380() {
        scissor = null;
    }
}
