// Plain stand-in for the game (net.minecraft.world.item.equipment.trim.ArmorTrim), not the real thing.
package net.minecraft.world.item.equipment.trim;

import net.minecraft.resources.Identifier;

/** The trim on an armour piece: its material and pattern ids. */
public record ArmorTrim(Identifier material, Identifier pattern) {
}
