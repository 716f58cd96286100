// Plain stand-in for Fabric (net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents), not the real thing.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Damage and death of a living entity on the server. An ALLOW callback returning false cancels. */
public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(list -> (entity, source, amount) -> {
        for (AllowDamage l : list) {
            if (!l.allowDamage(entity, source, amount)) return false;
        }
        return true;
    });
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(list -> (entity, source, base, taken, blocked) -> {
        for (AfterDamage l : list) l.afterDamage(entity, source, base, taken, blocked);
    });
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(list -> (entity, source, amount) -> {
        for (AllowDeath l : list) {
            if (!l.allowDeath(entity, source, amount)) return false;
        }
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(list -> (entity, source) -> {
        for (AfterDeath l : list) l.afterDeath(entity, source);
    });

    /**
     * Unlike Fabric, whose class also has a MOB_CONVERSION event, this stub declares only the four
     * damage and death events.
     */
    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken,
                boolean blocked);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource source, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource source);
    }
}
