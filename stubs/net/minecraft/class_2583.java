/* Stand-in for the game's text style (class_2583): a colour and a click event. */
package net.minecraft;

public record class_2583(class_124 color, class_2558 clickEvent) {
    public static final class_2583 EMPTY = new class_2583(null, null);

    public class_2583 method_10977(class_124 newColor) {
        return new class_2583(newColor, clickEvent);
    }

    public class_2583 method_10958(class_2558 newClickEvent) {
        return new class_2583(color, newClickEvent);
    }
}
