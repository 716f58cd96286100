// Plain stand-in for the game (net.minecraft.world.item.alchemy.PotionContents), not the real thing.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public record PotionContents(Holder<Potion> potion) {
}
