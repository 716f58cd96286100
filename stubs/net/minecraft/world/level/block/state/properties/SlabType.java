// Plain stand-in for the game (net.minecraft.world.level.block.state.properties.SlabType), not the real thing.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
