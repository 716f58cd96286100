// Plain stand-in for the game (net.minecraft.world.item.component.OminousBottleAmplifier), not the real thing.
package net.minecraft.world.item.component;

public record OminousBottleAmplifier(int value) {
}
