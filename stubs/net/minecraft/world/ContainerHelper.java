// Plain stand-in for the game (net.minecraft.world.ContainerHelper), not the real thing.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to {@code amount} off the stack in {@code slot}; EMPTY when there is nothing to take. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0 || items.get(slot).isEmpty()) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }

    /** Writes the non-empty stacks, with their slot, under "Items". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Items", ItemStackWithSlot.CODEC);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) list.add(new ItemStackWithSlot(i, items.get(i)));
        }
    }

    /** Reads back what saveAllItems wrote; entries outside the list are skipped. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ItemStackWithSlot entry : input.listOrEmpty("Items", ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(items.size())) items.set(entry.slot(), entry.stack());
        }
    }
}
