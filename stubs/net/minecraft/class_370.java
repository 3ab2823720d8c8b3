/* Stand-in for the game's system toast (class_370): shown through the client's toast manager. */
package net.minecraft;

public final class class_370 {
    public static void method_27024(class_310.Toasts toasts, class_9037 type, class_2561 title, class_2561 body) {
        toasts.show(title, body);
    }

    public enum class_9037 {
        field_47588
    }
}
