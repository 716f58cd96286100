// Plain stand-in for the game (net.minecraft.client.input.KeyEvent), not the real thing.
package net.minecraft.client.input;

/** A key press: USB-HID key code, scancode and modifier bits (1 shift, 2 control, 4 alt). */
public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean isEscape() {
        return key == 41;
    }
}
