/* Stand-in for the game's input helper (class_3675): whether a key is held in the window. */
package net.minecraft;

public final class class_3675 {
    public static boolean method_15987(class_1041 window, int key) {
        return window.isKeyDown(key);
    }
}
