/* Stand-in for the game's text renderer (class_327): every character is 6 pixels wide. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int method_30880(class_5481 line) {
        return method_1727(line.text());
    }

    /** Wraps the text into lines no wider than width (at least one character a line). */
    public List<class_5481> method_1728(class_2561 text, int width) {
        String rest = text.getString();
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        do {
            int cut = Math.min(perLine, rest.length());
            lines.add(new class_5481(rest.substring(0, cut)));
            rest = rest.substring(cut);
        } while (!rest.isEmpty());
        return lines;
    }
}
