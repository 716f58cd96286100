// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents), not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Per-screen key events. */
public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    /** Asked before the screen gets a key; a false from any listener cancels it. */
    public static synchronized Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, event) -> {
            for (AllowKeyPress listener : listeners) {
                if (!listener.allowKeyPress(sc, event)) {
                    return false;
                }
            }
            return true;
        }));
    }

    static synchronized void reset(Screen screen) {
        ALLOW_KEY_PRESS.remove(screen);
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}
