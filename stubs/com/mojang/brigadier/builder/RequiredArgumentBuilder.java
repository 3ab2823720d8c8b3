/* Stand-in for Brigadier's argument node: parses one word with its argument type. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public boolean accept(String word, Map<String, Object> arguments) {
        T value = type.parse(word);
        // An unparsable word just skips this node; Brigadier's argument types throw
        // CommandSyntaxException instead.
        if (value == null) {
            return false;
        }
        arguments.put(name, value);
        return true;
    }
}
