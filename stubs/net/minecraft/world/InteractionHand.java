// Plain stand-in for the game (net.minecraft.world.InteractionHand), not the real thing.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
