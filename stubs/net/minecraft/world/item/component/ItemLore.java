// Plain stand-in for the game (net.minecraft.world.item.component.ItemLore), not the real thing.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** The extra tooltip lines of a stack. */
public record ItemLore(List<Component> lines) {
    public static final Codec<ItemLore> CODEC = Codec.of(lore -> ComponentSerialization.CODEC.listOf().encodePlain(lore.lines()),
            plain -> new ItemLore(ComponentSerialization.CODEC.listOf().decodePlain(plain)));

    public ItemLore {
        lines = List.copyOf(lines);
    }
}
