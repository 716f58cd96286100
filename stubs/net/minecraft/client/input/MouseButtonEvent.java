// Plain stand-in for the game (net.minecraft.client.input.MouseButtonEvent), not the real thing.
package net.minecraft.client.input;

/** A mouse button at a GUI position: button 1 left, 2 middle, 3 right; modifiers as in KeyEvent. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }
}
