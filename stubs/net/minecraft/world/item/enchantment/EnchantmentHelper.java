// Plain stand-in for the game (net.minecraft.world.item.enchantment.EnchantmentHelper), not the real thing.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The stored enchantments of an enchanted book, the applied ones of any other item. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY);
    }

    /** Changes the stack's enchantments (stored ones for a book) and returns the new set. */
    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        DataComponentType<ItemEnchantments> type = componentType(stack);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        change.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(type, result);
        return result;
    }

    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
}
