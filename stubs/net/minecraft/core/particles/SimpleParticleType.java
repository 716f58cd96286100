// Plain stand-in for the game (net.minecraft.core.particles.SimpleParticleType), not the real thing.
package net.minecraft.core.particles;

/** A particle type without options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }
}
