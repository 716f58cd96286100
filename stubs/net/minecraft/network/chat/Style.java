// Plain stand-in for the game (net.minecraft.network.chat.Style), not the real thing.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, italic/underline flags and click event of a text (a hover event is not kept). Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean italic;
    private final Boolean underlined;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, Boolean italic, Boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, italic, underlined, clickEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, italic, underlined, clickEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, italic, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, italic, underlined, clickEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return this;
    }

    /** ITALIC sets the italic flag; any other formatting is taken as the colour. */
    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.ITALIC ? withItalic(true) : withColor(format);
    }
}
