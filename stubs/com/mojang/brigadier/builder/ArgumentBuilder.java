/* Stand-in for Brigadier's node builder: children, an optional command, and word matching. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    /** True when this node takes the word; an argument node stores its value. */
    public abstract boolean accept(String word, Map<String, Object> arguments);

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> children() {
        return children;
    }

    public Command<S> command() {
        return command;
    }
}
