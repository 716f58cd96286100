// Plain stand-in for the game (net.minecraft.world.item.crafting.display.RecipeDisplayEntry), not the real thing.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** A recipe as the client's recipe book knows it: its id, display and what it needs. */
public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display, Optional<List<Ingredient>> craftingRequirements) {

    public List<ItemStack> resultItems(ContextMap context) {
        return display.result().resolveForStacks(context);
    }

    /**
     * Whether the counted items cover one craft. The stand-in's StackedItemContents gives no way to
     * read its counts from here, so this always answers false (callers then take the first entry).
     */
    public boolean canCraft(StackedItemContents contents) {
        return false;
    }
}
