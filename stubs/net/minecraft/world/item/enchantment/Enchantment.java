// Plain stand-in for the game (net.minecraft.world.item.enchantment.Enchantment), not the real thing.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** An enchantment kind: its name, the items it goes on (by id), its top level and its anvil cost. */
public record Enchantment(Component description, Set<Identifier> supportedItems, int maxLevel, int anvilCost) {

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getAnvilCost() {
        return anvilCost;
    }

    public boolean canEnchant(ItemStack stack) {
        return !stack.isEmpty() && supportedItems.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** The name with the level in roman numerals, the level left out for one-level enchantments. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
