package com.elvelio.enchant;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Plafonds d'enchantements : ramène Efficacité à 7 et Solidité à 5.
 *
 * On clampe périodiquement l'inventaire du joueur, son coffre de l'Ender et le
 * conteneur ouvert : un item ne peut pas garder un niveau au-dessus du plafond.
 */
public final class EnchantCaps {

    /** Vérifie l'inventaire toutes les secondes (20 ticks). */
    private static final int CHECK_INTERVAL = 20;

    private EnchantCaps() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 0, 20, 40 and so on. An item can therefore stay above its cap for up
            // to one second.
            if (server.getTickCount() % CHECK_INTERVAL != 0) return;

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                clampAll(player.getInventory());
                clampAll(player.getEnderChestInventory());
                // When no container is open, containerMenu is the player's own inventory menu,
                // which clampAll already handled above.
                if (player.containerMenu != player.inventoryMenu) {
                    for (Slot slot : player.containerMenu.slots) {
                        if (clamp(slot.getItem())) slot.setChanged();
                    }
                }
            }
        });
    }

    private static void clampAll(Container container) {
        boolean changed = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            changed |= clamp(container.getItem(i));
        }
        if (changed) container.setChanged();
    }

    /** Ramène les enchants cappés de l'item à leur plafond. Sort tôt si
     *  aucun enchant ne dépasse son plafond. @return true si modifié. */
    public static boolean clamp(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // This reads the stored enchantments for enchanted books and the normal ones for other
        // items, so books are capped too.
        ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        if (enchants.isEmpty()) return false;

        // A read-only first pass means items already within their caps are never rewritten.
        boolean over = false;
        for (Holder<Enchantment> h : enchants.keySet()) {
            int cap = cap(h);
            if (cap > 0 && enchants.getLevel(h) > cap) { over = true; break; }
        }
        if (!over) return false;

        EnchantmentHelper.updateEnchantments(stack, mutable -> {
            for (Holder<Enchantment> h : mutable.keySet()) {
                int cap = cap(h);
                if (cap > 0 && mutable.getLevel(h) > cap) mutable.set(h, cap);
            }
        });
        return true;
    }

    /** Plafond d'un enchantement, 0 s'il n'est pas concerné. */
    private static int cap(Holder<Enchantment> h) {
        // A cap of 0 means uncapped. For example, Efficiency 10 becomes 7, and Unbreaking 3 stays
        // 3.
        if (h.is(Enchantments.EFFICIENCY)) return 7;
        if (h.is(Enchantments.UNBREAKING)) return 5;
        return 0;
    }
}
