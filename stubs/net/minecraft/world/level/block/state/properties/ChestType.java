// Plain stand-in for the game (net.minecraft.world.level.block.state.properties.ChestType), not the real thing.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
