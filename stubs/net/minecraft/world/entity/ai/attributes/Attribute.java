// Plain stand-in for the game (net.minecraft.world.entity.ai.attributes.Attribute), not the real thing.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of a living entity; nothing here reads its value. */
public final class Attribute {
}
