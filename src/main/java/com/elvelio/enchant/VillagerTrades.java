/*
 * On the server, using the main hand on a librarian villager of level 5 or higher appends an
 * enchanted book trade for each of two enchantments. A trade is only added if no offer already
 * sells a book storing that enchantment, so repeated clicks add nothing once both trades exist.
 * The callback always returns PASS, so the normal villager interaction continues after the offers
 * are updated.
 */
package com.elvelio.enchant;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Ajoute les nouveaux enchantements dans le répertoire des bibliothécaires niveau 5 (une seule fois). */
public final class VillagerTrades {

    private VillagerTrades() {}

    public static void register() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Off-hand calls, client-side worlds and non-villager entities stop here, so the
            // offers are only edited on the server copy.
            if (hand != InteractionHand.MAIN_HAND || !(world instanceof ServerLevel level)
                    || !(entity instanceof Villager villager)) {
                return InteractionResult.PASS;
            }
            VillagerData data = villager.getVillagerData();
            // Villagers below level 5 and those with any other profession are left untouched.
            if (data.level() < 5 || !data.profession().is(VillagerProfession.LIBRARIAN)) {
                return InteractionResult.PASS;
            }
            addBookOnce(villager, level, ThreeByThreeLogic.THREE_BY_THREE);
            addBookOnce(villager, level, AutoPickupLogic.AUTO_PICKUP);
            return InteractionResult.PASS;
        });
    }

    private static void addBookOnce(Villager villager, ServerLevel level, ResourceKey<Enchantment> key) {
        MerchantOffers offers = villager.getOffers();
        // An offer counts as a match if its result stores this key among any others, and the
        // method ends without adding a duplicate.
        for (var offer : offers) {
            if (isBookFor(offer.getResult(), key)) {
                return;
            }
        }
        // If the key is not in the server's enchantment registry, no offer is made.
        Optional<Holder.Reference<Enchantment>> holder =
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key);
        if (holder.isEmpty()) {
            return;
        }
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(holder.get(), 1);
        book.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());
        // nextInt(17) yields 0 to 16, so the price runs from 8 to 24 emeralds; a roll of 5 gives
        // 13.
        int price = 8 + level.getRandom().nextInt(17);
        // The trade allows 999 uses and gives 30 villager experience, and its 0.0 price multiplier
        // makes demand-based price changes come to zero.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, price), book, 999, 30, 0.0F));
    }

    private static boolean isBookFor(ItemStack stack, ResourceKey<Enchantment> key) {
        // A result with no stored enchantments reads as the empty set, so ordinary items return
        // false.
        ItemEnchantments stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> h : stored.keySet()) {
            if (h.is(key)) {
                return true;
            }
        }
        return false;
    }
}
