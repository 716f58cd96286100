// Plain stand-in for the game (net.minecraft.world.inventory.CraftingMenu), not the real thing.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/** The crafting table: result (slot 0), 3x3 grid (1-9), then the player's inventory and hotbar. */
public class CraftingMenu extends AbstractCraftingMenu {
    private static final int INV_START = 10;
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        // Null replaces the MenuType.CRAFTING the game's crafting table uses.
        super(null, containerId, 3, 3);
        this.access = access;
        this.player = inventory.player;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** Puts in the result slot the output of the first crafting recipe the grid matches, or nothing. */
    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, ServerLevel level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots, @Nullable RecipeHolder<CraftingRecipe> lastRecipe) {
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        for (RecipeHolder<?> holder : level.getServer().getRecipeManager().getRecipes()) {
            if (holder.value() instanceof CraftingRecipe recipe && recipe.matches(input, level)) {
                result = recipe.assemble(input);
                break;
            }
        }
        resultSlots.setItem(0, result);
        menu.broadcastChanges();
    }

    @Override
    public void slotsChanged(Container container) {
        if (!placingRecipe && player.level() instanceof ServerLevel level) {
            slotChangedCraftingGrid(this, level, player, craftSlots, resultSlots, null);
        }
    }

    @Override
    public List<Slot> getInputGridSlots() {
        return slots.subList(1, INV_START);
    }

    @Override
    protected Player owner() {
        return player;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.CRAFTING_TABLE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }

    /** Result and grid go to the inventory (hotbar first); inventory slots go to the grid, else between main rows and hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        int hotbarStart = INV_START + 27;
        if (index < INV_START) {
            // Shift-clicking the result here does not call onQuickCraft, unlike the game.
            if (!moveItemStackTo(stack, INV_START, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 1, INV_START, false)) {
            boolean fromHotbar = index >= hotbarStart;
            if (!moveItemStackTo(stack, fromHotbar ? INV_START : hotbarStart, fromHotbar ? hotbarStart : slots.size(), false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }
}
