// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents), not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Per-screen mouse events. */
public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** Asked before the screen gets a click; a false from any listener cancels it. */
    public static synchronized Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, event) -> {
            for (AllowMouseClick listener : listeners) {
                if (!listener.allowMouseClick(sc, event)) {
                    return false;
                }
            }
            return true;
        }));
    }

    static synchronized void reset(Screen screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
