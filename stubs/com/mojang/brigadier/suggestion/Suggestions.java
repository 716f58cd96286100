// Plain stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions), not the real thing.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Completions offered for the text from {@code start} to the end of the line. */
public final class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    public int getStart() {
        return start;
    }

    /** The suggested texts, in the order given. */
    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
