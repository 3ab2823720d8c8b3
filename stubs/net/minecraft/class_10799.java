/* Stand-in for the game's render pipelines (class_10799): only the textured GUI one is used. */
package net.minecraft;

public final class class_10799 {
    public static final String field_56883 = "gui_textured";
}
