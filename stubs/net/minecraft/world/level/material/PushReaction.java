// Plain stand-in for the game (net.minecraft.world.level.material.PushReaction), not the real thing.
package net.minecraft.world.level.material;

/** What a piston push does to a block: moves it, or breaks it. */
public enum PushReaction {
    NORMAL,
    DESTROY
}
