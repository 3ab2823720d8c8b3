/* Stand-in for Brigadier's literal node: matches its own name. */
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    /**
     * Public here; in Brigadier it is protected and reached through literal().
     */
    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean accept(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }
}
