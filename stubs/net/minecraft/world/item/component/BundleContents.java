// Plain stand-in for the game (net.minecraft.world.item.component.BundleContents), not the real thing.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** The stacks held by a bundle, in order. */
public record BundleContents(List<ItemStackTemplate> items) {
    public static final Codec<BundleContents> CODEC = Codec.of(
            bundle -> ItemStack.CODEC.listOf().encodePlain(bundle.itemCopies().toList()),
            plain -> new BundleContents(ItemStack.CODEC.listOf().decodePlain(plain).stream()
                    .map(ItemStackTemplate::fromNonEmptyStack).toList()));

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
