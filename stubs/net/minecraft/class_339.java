/*
 * Stand-in for the game's clickable widget (class_339): position, size, label, tooltip, the
 * active and focused flags. A click inside an active widget calls onClick.
 */
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 newMessage) {
        message = newMessage;
    }

    public void method_47400(class_7919 newTooltip) {
        tooltip = newTooltip;
    }

    public class_7919 tooltip() {
        return tooltip;
    }

    public void method_25365(boolean newFocused) {
        focused = newFocused;
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Checks only the bounds; the game's widget also requires it to be visible and active.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public abstract void onClick();

    public abstract void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
