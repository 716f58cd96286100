package com.elvelio.enchant;

import com.elvelio.planter.PlanterItem;
import com.elvelio.registry.ModItems;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Retire des planteurs et des collecteurs tout enchantement hors de leur
 * liste autorisée.
 */
public final class EnchantFilter {

    private EnchantFilter() {}

    /** Planteurs : Mending, Unbreaking, Efficacité, Fortune, Auto-Pickup. */
    private static final Set<ResourceKey<Enchantment>> PLANTER = Set.of(
            Enchantments.MENDING,
            Enchantments.UNBREAKING,
            Enchantments.EFFICIENCY,
            Enchantments.FORTUNE,
            AutoPickupLogic.AUTO_PICKUP
    );

    /** Collecteurs : idem minus Fortune. */
    private static final Set<ResourceKey<Enchantment>> COLLECTEUR = Set.of(
            Enchantments.MENDING,
            Enchantments.UNBREAKING,
            Enchantments.EFFICIENCY,
            AutoPickupLogic.AUTO_PICKUP
    );

    /** La liste d'enchants autorisés pour cet item, ou null s'il n'est pas concerné. */
    public static Set<ResourceKey<Enchantment>> allowedFor(ItemStack stack) {
        if (stack.getItem() instanceof PlanterItem) return PLANTER;
        if (stack.is(ModItems.COLLECTEUR)) return COLLECTEUR;
        // null means the item has no allowed list and nothing is stripped, so callers must check
        // for null.
        return null;
    }

    /** Retire les enchants non autorisés. @return true si modifié. */
    public static boolean strip(ItemStack stack) {
        Set<ResourceKey<Enchantment>> allowed = allowedFor(stack);
        if (allowed == null) return false;
        // Only the ENCHANTMENTS component is read. Stored enchantments on books are not touched.
        ItemEnchantments ench = stack.get(DataComponents.ENCHANTMENTS);
        if (ench == null || ench.isEmpty()) return false;

        // Checks first whether anything must go, so an item holding only allowed enchantments is
        // left untouched.
        boolean illegal = ench.keySet().stream()
                .anyMatch(h -> allowed.stream().noneMatch(h::is));
        if (!illegal) return false;

        ItemEnchantments.Mutable kept = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Holder<Enchantment> h : ench.keySet()) {
            if (allowed.stream().anyMatch(h::is)) kept.set(h, ench.getLevel(h));
        }
        stack.set(DataComponents.ENCHANTMENTS, kept.toImmutable());
        return true;
    }
}
