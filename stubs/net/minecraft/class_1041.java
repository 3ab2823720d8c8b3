/* Stand-in for the game window (class_1041): its scaled size and the keys the launcher holds down. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1041 {
    private final int width;
    private final int height;
    private final Set<Integer> heldKeys = new HashSet<>();

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }

    public void setKey(int key, boolean down) {
        if (down) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }
}
