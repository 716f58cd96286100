// Plain stand-in for the game (net.minecraft.core.particles.DustParticleOptions), not the real thing.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
