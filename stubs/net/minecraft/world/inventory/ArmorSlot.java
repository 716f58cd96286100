// Plain stand-in for the game (net.minecraft.world.inventory.ArmorSlot), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

import org.jetbrains.annotations.Nullable;

/** An equipment slot: takes one item made for its {@link EquipmentSlot}. */
public class ArmorSlot extends Slot {
    private final EquipmentSlot slot;

    /**
     * The owner and emptyIcon are ignored, so a stack whose enchantment blocks armour changes can
     * still be taken out, unlike in the game.
     */
    public ArmorSlot(Container container, LivingEntity owner, EquipmentSlot slot, int slotIndex, int x, int y,
            @Nullable Identifier emptyIcon) {
        super(container, slotIndex, x, y);
        this.slot = slot;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == slot;
    }
}
