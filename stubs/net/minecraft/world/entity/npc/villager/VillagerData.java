// Plain stand-in for the game (net.minecraft.world.entity.npc.villager.VillagerData), not the real thing.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/** A villager's profession and level (1-5). */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
}
