/* Stand-in for the game's button (class_4185): a builder, a press action and its drawing steps. */
package net.minecraft;

public class class_4185 extends class_339 {
    /**
     * Gives empty text here; the game's default narrates the button's label.
     */
    public static final class_7841 field_40754 = () -> "";

    private final class_4241 onPress;

    /**
     * The narration argument is ignored here; the game's button keeps it.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
                         class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void onClick() {
        onPress.onPress(this);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_75752(graphics, mouseX, mouseY, delta);
    }

    /** Draws the button: background, then its label centred. */
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_75794(graphics);
        graphics.method_25300(class_310.method_1551().field_1772, method_25369().getString(),
                method_46426() + method_25368() / 2, method_46427() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * A flat fill replaces the game's button sprites, which also change on hover.
     */
    protected void method_75794(class_332 graphics) {
        graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
                method_46427() + getHeight(), field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public interface class_7841 {
        String narration();
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int newX, int newY, int newWidth, int newHeight) {
            x = newX;
            y = newY;
            width = newWidth;
            height = newHeight;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress, field_40754);
        }
    }
}
