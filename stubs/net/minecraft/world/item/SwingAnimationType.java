// Plain stand-in for the game (net.minecraft.world.item.SwingAnimationType), not the real thing.
package net.minecraft.world.item;

public enum SwingAnimationType {
    WHACK
}
