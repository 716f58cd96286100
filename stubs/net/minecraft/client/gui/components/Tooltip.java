// Plain stand-in for the game (net.minecraft.client.gui.components.Tooltip), not the real thing.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown while the mouse is over a widget. */
public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
