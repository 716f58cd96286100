// Plain stand-in for the game (net.minecraft.world.item.alchemy.Potion), not the real thing.
package net.minecraft.world.item.alchemy;

/** A potion kind, by name. */
public record Potion(String name) {
}
