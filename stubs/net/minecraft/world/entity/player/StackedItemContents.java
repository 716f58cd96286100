// Plain stand-in for the game (net.minecraft.world.entity.player.StackedItemContents), not the real thing.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The items available for crafting, counted by item. */
public class StackedItemContents {
    private final StackedContents<Holder<Item>> raw = new StackedContents<>();
    private final Map<Item, Holder<Item>> holders = new HashMap<>();

    /** Counts a stack that is not worn (damaged stacks do not go into recipes). */
    public void accountSimpleStack(ItemStack stack) {
        if (stack.getDamageValue() == 0) accountStack(stack);
    }

    public void accountStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        raw.account(holders.computeIfAbsent(stack.getItem(), BuiltInRegistries.ITEM::wrapAsHolder), stack.getCount());
    }

    public void clear() {
        raw.clear();
    }
}
