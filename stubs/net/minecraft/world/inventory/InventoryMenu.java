// Plain stand-in for the game (net.minecraft.world.inventory.InventoryMenu), not the real thing.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory screen: 0 result, 1-4 the 2x2 grid, 5-8 armour (head to feet),
 * 9-35 main rows, 36-44 hotbar, 45 off-hand.
 */
public class InventoryMenu extends AbstractCraftingMenu {
    private static final int RESULT_SLOT = 0;
    private static final int ARMOR_START = 5;
    private static final int INV_START = 9;
    private static final int USE_ROW_START = 36;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final Player owner;

    /** {@code active} (the server side's menu) changes nothing in the stand-in. */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // No empty-slot icons are passed below (null for the armour slots), whereas the game shows
        // armour outlines.
        super(null, 0, 2, 2);
        this.owner = owner;
        addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                addSlot(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            // Inventory indices 39 (head) down to 36 (feet).
            addSlot(new ArmorSlot(inventory, owner, ARMOR[i], 39 - i, 8, 8 + i * 18, null));
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void slotsChanged(Container container) {
        if (!placingRecipe && owner.level() instanceof ServerLevel level) {
            CraftingMenu.slotChangedCraftingGrid(this, level, owner, craftSlots, resultSlots, null);
        }
    }

    @Override
    public List<Slot> getInputGridSlots() {
        return slots.subList(1, ARMOR_START);
    }

    @Override
    protected Player owner() {
        return owner;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        clearContainer(player, craftSlots);
    }

    /**
     * Result, grid, armour and off-hand go to the inventory; equipment from the inventory goes to
     * its empty slot; otherwise main rows and hotbar trade places.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < INV_START || index == SHIELD_SLOT) {
            if (!moveItemStackTo(stack, INV_START, SHIELD_SLOT, index == RESULT_SLOT)) return ItemStack.EMPTY;
            if (index == RESULT_SLOT) slot.onQuickCraft(stack, before);
        } else {
            int target = equipmentTarget(player.getEquipmentSlotForItem(stack));
            if (target < 0 || slots.get(target).hasItem() || !moveItemStackTo(stack, target, target + 1, false)) {
                boolean fromHotbar = index >= USE_ROW_START;
                if (!moveItemStackTo(stack, fromHotbar ? INV_START : USE_ROW_START, fromHotbar ? USE_ROW_START : SHIELD_SLOT, false)) {
                    return ItemStack.EMPTY;
                }
            }
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        // A quick-crafted result that did not fit is not dropped here, unlike the game, which
        // drops the leftover of slot 0 at the player.
        slot.onTake(player, stack);
        return before;
    }

    private static int equipmentTarget(EquipmentSlot equipment) {
        return switch (equipment) {
            case HEAD -> ARMOR_START;
            case CHEST -> ARMOR_START + 1;
            case LEGS -> ARMOR_START + 2;
            case FEET -> ARMOR_START + 3;
            case OFFHAND -> SHIELD_SLOT;
            default -> -1;
        };
    }
}
