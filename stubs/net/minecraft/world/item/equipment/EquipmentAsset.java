// Plain stand-in for the game (net.minecraft.world.item.equipment.EquipmentAsset), not the real thing.
package net.minecraft.world.item.equipment;

/** Marks the keys of worn-equipment looks. */
public interface EquipmentAsset {
}
