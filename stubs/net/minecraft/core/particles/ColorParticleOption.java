// Plain stand-in for the game (net.minecraft.core.particles.ColorParticleOption), not the real thing.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }
}
