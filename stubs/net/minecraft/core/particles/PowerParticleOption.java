// Plain stand-in for the game (net.minecraft.core.particles.PowerParticleOption), not the real thing.
package net.minecraft.core.particles;

public record PowerParticleOption(ParticleType<PowerParticleOption> type, float power) implements ParticleOptions {
    public static PowerParticleOption create(ParticleType<PowerParticleOption> type, float power) {
        return new PowerParticleOption(type, power);
    }
}
