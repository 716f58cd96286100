package com.elvelio.shulker;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Tooltip personnalisé d'une boîte de shulker.
 *
 * @param shown  items rendus dans la grille
 * @param hidden nombre d'items de la boîte qui ne sont pas dans {@link #shown}
 */
public record ShulkerTooltip(List<ItemStack> shown, int hidden) implements TooltipComponent {

    /** Nombre maximal d'items rendus dans la grille du tooltip. */
    public static final int MAX_SHOWN = 5;

    /** Tooltip d'une boîte : ses premiers stacks, les autres comptés dans {@code hidden}. */
    public static ShulkerTooltip of(ItemStack box) {
        List<ItemStack> items = box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().toList();
        int shown = Math.min(items.size(), MAX_SHOWN);
        return new ShulkerTooltip(items.subList(0, shown), items.size() - shown);
    }
}
