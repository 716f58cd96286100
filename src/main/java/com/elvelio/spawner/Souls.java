package com.elvelio.spawner;

import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/** Soul stack helpers. The entity type lives in the stack as a component. */
public final class Souls {
    /**
     * Cap on souls per spawner. SoulSpawnerBlockEntity divides by MAX - 1.
     */
    public static final int MAX = 10;

    private Souls() {}

    /** A stack of {@code count} souls of the given entity type, rendered glowing. */
    public static ItemStack soul(String entityId, int count) {
        // The entity type is stored as a plain id string, unchecked here.
        ItemStack stack = new ItemStack(ModItems.AME, count);
        stack.set(ModComponents.SOUL_TYPE, entityId);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    /** The entity id carried by a soul stack, or null for other items. */
    public static String soulType(ItemStack stack) {
        // The item class is checked as well, so another item carrying the component still yields
        // null.
        return stack.getItem() instanceof SoulItem ? stack.get(ModComponents.SOUL_TYPE) : null;
    }
}
