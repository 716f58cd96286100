// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.screen.v1.ScreenEvents), not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** Screen events: AFTER_INIT for all screens, and per-screen events reset on each init. */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /** Fired after the screen has drawn itself. */
    public static synchronized Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, graphics, mouseX, mouseY, delta) -> {
            for (AfterExtract listener : listeners) {
                listener.afterExtract(sc, graphics, mouseX, mouseY, delta);
            }
        }));
    }

    /** Drops the screen's own events before it is laid out again, as Fabric does. */
    public static synchronized void reset(Screen screen) {
        AFTER_EXTRACT.remove(screen);
        ScreenKeyboardEvents.reset(screen);
        ScreenMouseEvents.reset(screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
