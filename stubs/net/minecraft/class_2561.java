/*
 * Stand-in for the game's text (class_2561): a literal or a translation key (getString gives the
 * key, there are no language files here), a style, and appended parts.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    private class_2561(String content) {
        this.content = content;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal);
    }

    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key);
    }

    public String getString() {
        StringBuilder out = new StringBuilder(content);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Colour of this text and of the parts that have none of their own. */
    public class_2561 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_2583 style() {
        return style;
    }

    public List<class_2561> siblings() {
        return siblings;
    }

    public String content() {
        return content;
    }
}
