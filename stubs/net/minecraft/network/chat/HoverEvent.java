// Plain stand-in for the game (net.minecraft.network.chat.HoverEvent), not the real thing.
package net.minecraft.network.chat;

/** What hovering a text shows. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
