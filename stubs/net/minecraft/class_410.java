/* Stand-in for the game's confirm dialog (class_410): title, message, yes and no. */
package net.minecraft;

import java.util.function.Consumer;

public class class_410 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_2561 message;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.yes"), b -> callback.accept(true))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.no"), b -> callback.accept(false))
                .method_46434(field_22789 / 2 + 5, field_22790 / 6 + 96, 150, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25300(field_22793, title().getString(), field_22789 / 2, 70, 0xFFFFFFFF);
        // The message is drawn as one unwrapped line; the game's dialog wraps it to the screen
        // width.
        graphics.method_25300(field_22793, message.getString(), field_22789 / 2, 90, 0xFFFFFFFF);
    }
}
