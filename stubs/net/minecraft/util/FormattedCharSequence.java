// Plain stand-in for the game (net.minecraft.util.FormattedCharSequence), not the real thing.
package net.minecraft.util;

/** A line of text ready to draw; the stand-in keeps its plain string. */
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
