// Plain stand-in for the game (net.minecraft.sounds.SoundSource), not the real thing.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS
}
