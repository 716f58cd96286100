// Plain stand-in for the game (net.minecraft.core.particles.ParticleOptions), not the real thing.
package net.minecraft.core.particles;

/** What a level is asked to show as particles; nothing is drawn here. */
public interface ParticleOptions {
}
