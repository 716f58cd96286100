/*
 * Extends the anvil menu but takes the result, cost and item use from FusionRecipes. createResult
 * builds the output and filters its enchantments. mayPickup compares the level cost with the
 * player's levels. onTake charges the cost, consumes the inputs and recomputes the output. Closing
 * the menu hands the inputs back to the player.
 */
package com.elvelio.fusion;

import com.elvelio.enchant.EnchantFilter;
import com.elvelio.pog.Pog;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu de la Table de Fusion : résultat et coût calculés par FusionRecipes.
 * Les enchantements de la sortie sont filtrés, sauf pour les POG.
 */
public class FusionMenu extends AnvilMenu {

    public FusionMenu(int containerId, Inventory inventory) {
        super(containerId, inventory);
    }

    /**
     * Holds the name given to setItemName, which the result and cost calculations need.
     */
    private String typedName = "";

    @Override
    public boolean setItemName(String name) {
        typedName = name == null ? "" : name;
        // The field is set before the super call, because that call can recompute the result
        // through createResult.
        return super.setItemName(name);
    }

    public void createResult() {
        ItemStack result = FusionRecipes.result(inputSlots.getItem(0), inputSlots.getItem(1), typedName);
        if (result != null) {
            // Les POG passent par Pog.enforce, le reste par EnchantFilter.
            if (Pog.isPog(result)) {
                Pog.enforce(result);
            } else {
                EnchantFilter.strip(result);
            }
        }
        // A null result clears the output slot.
        resultSlots.setItem(0, result == null ? ItemStack.EMPTY : result);
        // Sends the updated slots to the client.
        broadcastChanges();
    }

    private int cost() {
        ItemStack first = inputSlots.getItem(0);
        return FusionRecipes.xpCost(first, inputSlots.getItem(1),
                FusionRecipes.isRenaming(first, typedName));
    }

    protected boolean mayPickup(Player player, boolean hasStack) {
        ItemStack result = resultSlots.getItem(0);
        if (result.isEmpty()) {
            return false;
        }
        // Creative players take the result for free; others need at least the cost, so a cost of 5
        // blocks a player with 4 levels.
        return player.getAbilities().instabuild || player.experienceLevel >= cost();
    }

    protected void onTake(Player player, ItemStack stack) {
        // Read before the inputs are cleared, since repairUnits needs both inputs.
        int units = FusionRecipes.repairUnits(inputSlots.getItem(0), inputSlots.getItem(1));
        if (!player.getAbilities().instabuild) {
            // The cost is given as negative levels to take it away.
            player.giveExperienceLevels(-cost());
        }
        // Consomme l'objet d'entrée et les unités du second emplacement (au moins une).
        inputSlots.setItem(0, ItemStack.EMPTY);
        // When repairUnits returns 0 or less, one item is still taken from the second slot.
        inputSlots.removeItem(1, units > 0 ? units : 1);
        resultSlots.setItem(0, ItemStack.EMPTY);
        // Recomputed from the emptied inputs so the output matches what is left.
        createResult();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Items still in the inputs go back to the player when the menu closes.
        clearContainer(player, inputSlots);
    }
}
