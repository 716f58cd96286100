// Plain stand-in for the game (net.minecraft.client.gui.components.DebugScreenOverlay), not the real thing.
package net.minecraft.client.gui.components;

/** The debug screen (F3), off unless toggled. */
public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
