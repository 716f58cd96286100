// Plain stand-in for the game (net.minecraft.network.chat.ClickEvent), not the real thing.
package net.minecraft.network.chat;

import java.net.URI;

/** What clicking a text does. */
public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }

    record RunCommand(String command) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }
}
