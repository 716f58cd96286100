// Plain stand-in for the game (net.minecraft.world.item.component.BundleContents), not the real thing.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** The stacks held by a bundle, in order. */
public record BundleContents(List<ItemStackTemplate> items) {
    public BundleContents {
        items = List.copyOf(items);
    }

    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStackTemplate::create);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
