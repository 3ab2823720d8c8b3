/*
 * Stand-in for the game's text field (class_342): text with a maximum length, a placeholder,
 * typed characters, Backspace (259) and focus.
 */
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int newMaxLength) {
        maxLength = newMaxLength;
    }

    public void method_47404(class_2561 newPlaceholder) {
        placeholder = newPlaceholder;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String newText) {
        text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
    }

    public void charTyped(char c) {
        if (text.length() < maxLength) {
            text += c;
        }
    }

    public boolean keyPressed(int key) {
        if (key == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    /** The screen has already made this field its focused element; a click does nothing more. */
    @Override
    public void onClick() {
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
                method_46427() + getHeight(), 0xFF000000);
        String shown = text.isEmpty() && placeholder != null ? placeholder.getString() : text;
        graphics.method_25303(class_310.method_1551().field_1772, shown, method_46426() + 4,
                method_46427() + (getHeight() - 8) / 2, text.isEmpty() ? 0xFF707070 : 0xFFE0E0E0);
    }
}
