// Plain stand-in for the game (net.minecraft.world.damagesource.DamageSources), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Makes the damage sources of a level. */
public class DamageSources {
    public DamageSources() {
    }

    public DamageSource explosion(Entity source) {
        return new DamageSource(new DamageType("explosion"), source);
    }
}
