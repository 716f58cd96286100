// Plain stand-in for the game (net.minecraft.world.entity.ai.attributes.Attributes), not the real thing.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage");
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed");
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("block_break_speed");

    private Attributes() {
    }

    private static Holder<Attribute> register(String name) {
        ResourceKey<Attribute> key = ResourceKey.create(
                ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("attribute")),
                Identifier.withDefaultNamespace(name));
        // Unlike the game, this holder is never registered and its attribute has no default.
        return new Holder.Reference<>(key, new Attribute());
    }
}
