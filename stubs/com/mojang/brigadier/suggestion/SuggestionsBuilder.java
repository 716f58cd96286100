// Plain stand-in for Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder), not the real thing.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

/** Completions for the text typed from {@code start} on (not rebuilt here: the suggested texts are not kept). */
public class SuggestionsBuilder {
    private final String input;
    private final int start;

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** What was typed of the argument being completed. */
    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
