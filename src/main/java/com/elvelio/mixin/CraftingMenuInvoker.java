/*
 * Exposes the crafting menu's static slotChangedCraftingGrid so other code can recompute the
 * result slot of a 3x3 crafting table from the current grid contents.
 */
package com.elvelio.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Recalcule le résultat de la table de craft 3x3 (vanilla). */
@Mixin(CraftingMenu.class)
public interface CraftingMenuInvoker {
	@Invoker("slotChangedCraftingGrid")
	static void elvelio$slotChangedCraftingGrid(AbstractContainerMenu menu, ServerLevel level,
			Player player, CraftingContainer craftSlots, ResultContainer resultSlots,
			@Nullable RecipeHolder<CraftingRecipe> lastRecipe) {
		// This body runs only if the invoker was not applied; once the mixin is in place, the call
		// goes straight to the vanilla method.
		throw new AssertionError("mixin non appliqué");
	}
}
