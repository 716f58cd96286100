// Plain stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions), not the real thing.
package com.mojang.brigadier.suggestion;

/** Completions for a line. Completion is not rebuilt here, so it carries nothing. */
public final class Suggestions {
}
