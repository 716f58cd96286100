// Plain stand-in for the game (net.minecraft.ChatFormatting), not the real thing.
package net.minecraft;

/** The text colours and styles the mod names. */
public enum ChatFormatting {
    AQUA, DARK_GRAY, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, WHITE, YELLOW, ITALIC
}
