// Plain stand-in for the game (net.minecraft.world.damagesource.DamageType), not the real thing.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id (death.attack.<msgId>). */
public record DamageType(String msgId) {
}
