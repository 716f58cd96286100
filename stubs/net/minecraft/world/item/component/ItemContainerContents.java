// Plain stand-in for the game (net.minecraft.world.item.component.ItemContainerContents), not the real thing.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** The slots of a container item (a shulker box...), empty slots included up to the last filled one. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** The slots in order, an empty slot as an empty map. */
    public static final Codec<ItemContainerContents> CODEC = Codec.of(
            contents -> ItemStack.OPTIONAL_CODEC.listOf().encodePlain(contents.items),
            plain -> fromItems(ItemStack.OPTIONAL_CODEC.listOf().decodePlain(plain)));

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i <= last; i++) copies.add(stacks.get(i).copy());
        return new ItemContainerContents(copies);
    }

    /** Copies the slots into the list, empty for the slots this holds nothing for. */
    public void copyInto(List<ItemStack> destination) {
        for (int i = 0; i < destination.size(); i++) {
            destination.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStack::copy);
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy);
    }

    public Iterable<ItemStackTemplate> nonEmptyItems() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStackTemplate::fromNonEmptyStack).toList();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }
}
