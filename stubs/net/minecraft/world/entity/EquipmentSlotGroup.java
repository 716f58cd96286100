// Plain stand-in for the game (net.minecraft.world.entity.EquipmentSlotGroup), not the real thing.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND
}
