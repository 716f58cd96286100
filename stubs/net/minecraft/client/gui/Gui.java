// Plain stand-in for the game (net.minecraft.client.gui.Gui), not the real thing.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's window contents: the open screen and the HUD under it. */
public class Gui {
    /** GUI size in scaled pixels. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen and shows this one (null: back to the world). */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            ScreenEvents.reset(screen);
            screen.init(minecraft, WIDTH, HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, WIDTH, HEIGHT);
        }
    }

    public void tick() {
        hud.tick();
    }
}
