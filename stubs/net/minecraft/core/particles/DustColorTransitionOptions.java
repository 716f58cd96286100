// Plain stand-in for the game (net.minecraft.core.particles.DustColorTransitionOptions), not the real thing.
package net.minecraft.core.particles;

public record DustColorTransitionOptions(int fromColor, int toColor, float scale) implements ParticleOptions {
}
