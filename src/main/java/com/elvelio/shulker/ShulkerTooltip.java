package com.elvelio.shulker;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Tooltip personnalisé d'une boîte de shulker.
 *
 * @param shown  items rendus dans la grille
 * @param hidden nombre d'items de la boîte qui ne sont pas dans {@link #shown}
 */
public record ShulkerTooltip(List<ItemStack> shown, int hidden) implements TooltipComponent {

    /** Nombre maximal d'items rendus dans la grille du tooltip. */
    public static final int MAX_SHOWN = 5;
}
