// Plain stand-in for the game (net.minecraft.world.item.crafting.display.SlotDisplay), not the real thing.
package net.minecraft.world.item.crafting.display;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;

/** What a recipe-book slot shows: the stacks it may hold. */
public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    record Empty() implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return List.of();
        }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return stack.isEmpty() ? List.of() : List.of(stack.copy());
        }
    }

    /** Any of several displays. */
    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            List<ItemStack> stacks = new ArrayList<>();
            for (SlotDisplay display : contents) stacks.addAll(display.resolveForStacks(context));
            return stacks;
        }
    }
}
