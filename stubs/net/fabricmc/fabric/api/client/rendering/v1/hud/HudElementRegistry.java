/* Stand-in for Fabric API's HUD registry: the elements are drawn over the world, in order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    public interface HudElement {
        void render(class_332 context, Object tickCounter);
    }

    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.add(element);
    }

    public static void render(class_332 context) {
        for (HudElement element : ELEMENTS) {
            element.render(context, null);
        }
    }
}
