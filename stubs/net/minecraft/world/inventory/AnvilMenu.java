// Plain stand-in for the game (net.minecraft.world.inventory.AnvilMenu), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The anvil: inputs 0 and 1, result 2, then the player's inventory and hotbar. The stand-in's
 * own result is only renaming the first input, for one level.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private static final int RESULT_SLOT = 2;
    private static final int INV_START = 3;

    protected final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    protected final ResultContainer resultSlots = new ResultContainer();
    private String itemName = "";
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return AnvilMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public ItemStack remove(int amount) {
                return super.remove(getItem().getCount());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    /** The first input renamed to the typed name; empty when there is nothing to rename. */
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        cost = 0;
        // A blank name gives an empty result here, while the game removes an existing custom name
        // for a cost of one level.
        if (input.isEmpty() || itemName.isBlank() || itemName.equals(input.getHoverName().getString())) {
            resultSlots.setItem(0, ItemStack.EMPTY);
        } else {
            ItemStack result = input.copy();
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            cost = 1;
            resultSlots.setItem(0, result);
        }
        broadcastChanges();
    }

    /**
     * Always true, and any length is kept, whereas the game rejects a name it does not accept by
     * returning false.
     */
    public boolean setItemName(String name) {
        itemName = name == null ? "" : name;
        createResult();
        return true;
    }

    protected boolean mayPickup(Player player, boolean hasStack) {
        return hasStack && (player.getAbilities().instabuild || player.experienceLevel >= cost);
    }

    /**
     * The second input is left in place and the anvil is never damaged, unlike the game, which
     * uses up the second input and can damage the anvil block.
     */
    protected void onTake(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost);
        inputSlots.setItem(0, ItemStack.EMPTY);
        cost = 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputSlots);
    }

    /** Result and inputs go to the inventory; inventory stacks go to the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < INV_START) {
            if (!moveItemStackTo(stack, INV_START, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, RESULT_SLOT, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }
}
