// Plain stand-in for the game (net.minecraft.world.damagesource.DamageSource), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A hit: its type and the entity responsible (may be null). */
public class DamageSource {
    private final DamageType type;
    private final Entity entity;

    public DamageSource(DamageType type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean is(TagKey<DamageType> tag) {
        return tag.contains(type);
    }

    /** "death.attack.<msgId>" with the victim's name, and the attacker's when there is one. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + type.msgId();
        if (entity != null) {
            return Component.translatable(key + ".player", victim.getName(), entity.getName());
        }
        return Component.translatable(key, victim.getName());
    }
}
