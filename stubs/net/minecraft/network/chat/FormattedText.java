// Plain stand-in for the game (net.minecraft.network.chat.FormattedText), not the real thing.
package net.minecraft.network.chat;

/** Text that can be read as a plain string. */
public interface FormattedText {
    String getString();
}
