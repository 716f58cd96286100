// Plain stand-in for the game (net.minecraft.world.level.GameType), not the real thing.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR
}
