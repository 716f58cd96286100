// Plain stand-in for the game (net.minecraft.client.Options), not the real thing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The client's key bindings (USB-HID key codes; mouse buttons 1 left, 2 middle, 3 right). */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, 8, KeyMapping.Category.INVENTORY);
    /** Keys 1 to 9 select the hotbar slots. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    public Options() {
        for (int i = 0; i < keyHotbarSlots.length; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYBOARD, 30 + i, KeyMapping.Category.INVENTORY);
        }
    }
}
