// Plain stand-in for Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder), not the real thing.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the text typed from {@code start} on. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** What was typed of the argument being completed. */
    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining()) && !result.contains(text)) result.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(start, result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
