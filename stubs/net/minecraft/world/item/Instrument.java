// Plain stand-in for the game (net.minecraft.world.item.Instrument), not the real thing.
package net.minecraft.world.item;

/** A goat horn's sound. */
public final class Instrument {
}
