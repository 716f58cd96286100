// Plain stand-in for the game (net.minecraft.world.entity.ai.attributes.AttributeModifier), not the real thing.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute: added to it, or a multiple of its base added. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE
    }
}
