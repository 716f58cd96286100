// Plain stand-in for the game (net.minecraft.network.chat.Component), not the real thing.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: literal text or a translation key with arguments, a style and appended parts. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
