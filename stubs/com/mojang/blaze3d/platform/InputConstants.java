// Plain stand-in for Blaze3d (com.mojang.blaze3d.platform.InputConstants), not the real thing.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;

/** Key codes (USB-HID scancodes) and the keys held right now. */
public final class InputConstants {
    public static final int KEY_LCONTROL = 224;
    public static final int KEY_LSHIFT = 225;
    public static final int KEY_RCONTROL = 228;
    public static final int KEY_RSHIFT = 229;
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    public static synchronized boolean isKeyDown(int key) {
        return DOWN.contains(key);
    }

    /** Presses or releases a keyboard key; key mappings bound to it follow. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (InputConstants.class) {
            if (down) {
                DOWN.add(key);
            } else {
                DOWN.remove(key);
            }
        }
        KeyMapping.set(Type.KEYBOARD, key, down);
    }

    /** Presses or releases a mouse button (1 left, 2 middle, 3 right). */
    public static void setMouseDown(int button, boolean down) {
        KeyMapping.set(Type.MOUSE, button, down);
    }

    /** A readable name: a letter for 4 to 29, a digit for 30 to 39, else the code. */
    public static String name(Type type, int key) {
        if (type == Type.MOUSE) {
            return "Button " + key;
        }
        if (key >= 4 && key <= 29) {
            return String.valueOf((char) ('A' + key - 4));
        }
        if (key >= 30 && key <= 38) {
            return String.valueOf((char) ('1' + key - 30));
        }
        if (key == 39) {
            return "0";
        }
        return key < 0 ? "" : "Key " + key;
    }

    public enum Type {
        KEYBOARD, MOUSE
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
