// Plain stand-in for the game (net.minecraft.world.entity.EquipmentSlot), not the real thing.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
