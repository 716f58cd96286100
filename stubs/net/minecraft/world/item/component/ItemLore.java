// Plain stand-in for the game (net.minecraft.world.item.component.ItemLore), not the real thing.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The extra tooltip lines of a stack. */
public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}
