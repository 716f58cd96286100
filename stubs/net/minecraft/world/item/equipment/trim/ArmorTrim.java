// Plain stand-in for the game (net.minecraft.world.item.equipment.trim.ArmorTrim), not the real thing.
package net.minecraft.world.item.equipment.trim;

/** The trim on an armour piece; nothing here makes one. */
public final class ArmorTrim {
}
