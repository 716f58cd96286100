// Plain stand-in for the game (net.minecraft.world.item.crafting.Ingredient), not the real thing.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** The items one recipe cell accepts. */
public final class Ingredient implements Predicate<ItemStack> {
    /**
     * Holds plain items only, whereas the game's ingredient can also name an item tag.
     */
    private final List<Item> values;

    private Ingredient(List<Item> values) {
        this.values = values;
    }

    public static Ingredient of(List<Item> items) {
        return new Ingredient(List.copyOf(items));
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && values.contains(stack.getItem());
    }

    public Stream<Holder<Item>> items() {
        return values.stream().map(item -> new Holder.Direct<>(item));
    }

    public SlotDisplay display() {
        return new SlotDisplay.Composite(values.stream()
                .<SlotDisplay>map(item -> new SlotDisplay.ItemStackSlotDisplay(new ItemStack(item))).toList());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
