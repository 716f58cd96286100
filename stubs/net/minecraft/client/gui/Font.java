// Plain stand-in for the game (net.minecraft.client.gui.Font), not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 pixels wide, a line is 9 pixels high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth pixels. */
    public FormattedText substrByWidth(Component text, int maxWidth) {
        String s = text.getString();
        int chars = Math.max(0, Math.min(s.codePointCount(0, s.length()), maxWidth / CHAR_WIDTH));
        return Component.literal(s.substring(0, s.offsetByCodePoints(0, chars)));
    }

    /** Word-wraps the text to lines of at most maxWidth pixels (a longer word gets its own line). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(candidate) > maxWidth) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }
}
