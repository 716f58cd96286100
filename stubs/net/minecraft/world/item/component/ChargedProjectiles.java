// Plain stand-in for the game (net.minecraft.world.item.component.ChargedProjectiles), not the real thing.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** The projectiles loaded in a crossbow. */
public record ChargedProjectiles(List<ItemStackTemplate> items) {
    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStackTemplate::create);
    }
}
