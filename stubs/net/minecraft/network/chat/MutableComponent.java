// Plain stand-in for the game (net.minecraft.network.chat.MutableComponent), not the real thing.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The literal text, or null for a translated component. */
    public String text() {
        return text;
    }

    /** The translation key, or null for a literal component. */
    public String key() {
        return key;
    }

    public Object[] args() {
        return args.clone();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : Lang.format(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text here; the game's toString prints a debug form of the contents,
        // siblings and style instead.
        return getString();
    }
}
