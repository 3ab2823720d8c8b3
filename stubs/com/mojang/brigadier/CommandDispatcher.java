/*
 * Stand-in for Brigadier's dispatcher: holds the registered literal trees and runs a typed
 * command line against them, one space-separated word per node.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the command; an unknown or incomplete command throws IllegalArgumentException. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            node = null;
            for (ArgumentBuilder<S, ?> child : level) {
                if (child.accept(word, arguments)) {
                    node = child;
                    break;
                }
            }
            if (node == null) {
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
            level = node.children();
        }
        if (node.command() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }
}
