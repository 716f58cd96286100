// Plain stand-in for the game (net.minecraft.world.entity.ExperienceOrb), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An orb holding experience points. */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }
}
