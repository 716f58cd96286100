// Plain stand-in for the game (net.minecraft.world.inventory.ResultSlot), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A crafting output: nothing goes in, and taking the result uses one item of each grid slot. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** A result is taken whole. */
    @Override
    public ItemStack remove(int amount) {
        return super.remove(getItem().getCount());
    }

    /** Uses one item of each non-empty grid slot (containers left behind by the recipe are not given back). */
    @Override
    public void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        }
        super.onTake(player, stack);
    }
}
