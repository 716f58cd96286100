// Plain stand-in for the game (net.minecraft.world.damagesource.CombatTracker), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Remembers the last hit an entity took, to word its death message. */
public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float amount) {
        lastSource = source;
    }

    /** Ends the fight once the mob is dead: the hits are forgotten. */
    public void recheckStatus() {
        if (!mob.isAlive()) lastSource = null;
    }

    public Component getDeathMessage() {
        if (lastSource == null) return Component.translatable("death.attack.generic", mob.getName());
        return lastSource.getLocalizedDeathMessage(mob);
    }
}
