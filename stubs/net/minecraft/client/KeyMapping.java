// Plain stand-in for the game (net.minecraft.client.KeyMapping), not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A named key binding: held state and a count of presses not yet consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private InputConstants.Type type;
    private int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Sets the state of every mapping bound to that key of that type (called by InputConstants). */
    public static void set(InputConstants.Type type, int key, boolean down) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.type == type && mapping.key == key) {
                    mapping.setDown(down);
                }
            }
        }
    }

    /** The Controls screen's part: the mapping of that name, null if none. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.stream().filter(m -> m.name.equals(name)).findFirst().orElse(null);
        }
    }

    /** Binds the mapping to another key, as the Controls screen does. */
    public void setKey(InputConstants.Key key) {
        this.type = key.type();
        this.key = key.getValue();
    }

    /** Holds or releases the key; each press counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return type == InputConstants.Type.KEYBOARD && key != InputConstants.UNKNOWN.getValue() && event.key() == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.name(type, key));
    }

    public enum Category {
        MOVEMENT, GAMEPLAY, INVENTORY, MISC
    }
}
