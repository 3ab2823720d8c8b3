/* Stand-in for the game's text colours (class_124), those the mod and the stand-ins use. */
package net.minecraft;

public enum class_124 {
    field_1060("green"),
    field_1068("white"),
    field_1075("aqua"),
    field_1061("red");

    private final String colorName;

    class_124(String colorName) {
        this.colorName = colorName;
    }

    public String colorName() {
        return colorName;
    }
}
