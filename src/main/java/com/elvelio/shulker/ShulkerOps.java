package com.elvelio.shulker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The whole-container writes the buttons cause: sort, empty the container at the player's feet, and fill a box from the player's inventory.
 *
 * <p>Each one settles the container, then pushes the menu state to the client with {@code sendAllDataToRemote}.
 */
public final class ShulkerOps {

    private ShulkerOps() {}

    /** The container behind a shulker menu (this mod's or vanilla's), or null for anything else. */
    public static Container containerOf(AbstractContainerMenu menu) {
        if (menu instanceof ShulkerMenu shulker) return shulker.getContainer();
        // In vanilla's menu, slot 0 belongs to the box's own container.
        if (menu instanceof ShulkerBoxMenu && !menu.slots.isEmpty()) return menu.getSlot(0).container;
        return null;
    }

    /** The box behind a {@link ShulkerMenu}, or null for any other menu. */
    private static ItemStack openBoxOf(AbstractContainerMenu menu) {
        return menu instanceof ShulkerMenu shulker ? shulker.openBox() : null;
    }

    /** The fill may only pull stacks that would drop into this container, never the box itself and never anything nesting refuses. */
    private static boolean accepts(ItemStack openBox, ItemStack stack) {
        return stack != openBox && ShulkerLogic.canNest(stack);
    }

    /** Merge the stacks of each family into full stacks, most numerous families first, and leave empties at the end. */
    public static void sort(AbstractContainerMenu menu, Container container) {
        List<ItemStack> families = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            // Copies are merged, so the stacks still inside the container are not changed before
            // they are overwritten.
            if (!stack.isEmpty()) addToFamily(families, stack.copy());
        }
        // Families are ordered by total count (highest first), then by display name. With 70 stone
        // and 5 dirt, stone comes first.
        families.sort(Comparator.comparingInt(ItemStack::getCount).reversed().thenComparing(s -> s.getHoverName().getString()));

        int slot = 0;
        for (ItemStack family : families) {
            // A family's total may exceed one stack. With 70 stone and a max of 64, this writes 64
            // and then 6 into two slots.
            for (int left = family.getCount(); left > 0 && slot < container.getContainerSize(); ) {
                ItemStack part = family.copy();
                part.setCount(Math.min(left, family.getMaxStackSize()));
                container.setItem(slot++, part);
                left -= part.getCount();
            }
        }
        // The slots that were vacated by merging are cleared.
        for (int i = slot; i < container.getContainerSize(); i++) container.setItem(i, ItemStack.EMPTY);

        container.setChanged();
        menu.sendAllDataToRemote();
    }

    private static void addToFamily(List<ItemStack> families, ItemStack stack) {
        for (ItemStack family : families) {
            if (ItemStack.isSameItemSameComponents(family, stack)) {
                family.setCount(family.getCount() + stack.getCount());
                return;
            }
        }
        families.add(stack);
    }

    /**
     * Drop the whole container at the player's feet instead of into their inventory.
     */
    public static void empty(AbstractContainerMenu menu, Container container, Player player) {
        boolean moved = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            // The slot is cleared before the drop so the item never exists in both places.
            container.setItem(i, ItemStack.EMPTY);
            player.drop(stack, false, Prediction.SERVER_ONLY);
            moved = true;
        }
        if (moved) container.setChanged();
        // The resend happens even when nothing moved, so the client's view is corrected either
        // way.
        menu.sendAllDataToRemote();
    }

    /**
     * Top up from the player's inventory only with items the container already holds.
     */
    public static void refill(AbstractContainerMenu menu, Container container, Player player) {
        // This is null for a vanilla shulker menu, and accepts() then only applies the nesting
        // rule.
        ItemStack openBox = openBoxOf(menu); // the open box must not be put into itself
        Inventory inventory = player.getInventory();
        boolean moved = false;
        // Only the main inventory slots are scanned; armor and offhand are never pulled from.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !accepts(openBox, stack) || !alreadyInside(container, stack)) continue;
            int before = stack.getCount();
            insert(container, stack);
            if (stack.getCount() != before) {
                moved = true;
                // insert() shrank the stack in place. Writing it back records the change, with an
                // empty stack stored as EMPTY.
                inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            }
        }
        if (moved) container.setChanged();
        menu.sendAllDataToRemote();
    }

    private static boolean alreadyInside(Container container, ItemStack stack) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (ItemStack.isSameItemSameComponents(container.getItem(i), stack)) return true;
        }
        return false;
    }

    /** Fill matching stacks up to the container's own cap, then park what remains in empty slots. {@code stack} is emptied as it goes. */
    private static void insert(Container container, ItemStack stack) {
        int cap = container.getMaxStackSize();
        int size = container.getContainerSize();
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            ItemStack inside = container.getItem(i);
            if (inside.isEmpty() || !ItemStack.isSameItemSameComponents(inside, stack)) continue;
            // Room is capped by both the item and the container. With a max of 16 and 10 inside,
            // room is 6.
            int room = Math.min(inside.getMaxStackSize(), cap) - inside.getCount();
            if (room > 0) {
                int moved = Math.min(room, stack.getCount());
                inside.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            if (!container.getItem(i).isEmpty()) continue;
            int moved = Math.min(Math.min(stack.getMaxStackSize(), cap), stack.getCount());
            // split() takes the count out of the source stack, so the loop condition sees what
            // remains.
            container.setItem(i, stack.split(moved));
        }
    }
}
