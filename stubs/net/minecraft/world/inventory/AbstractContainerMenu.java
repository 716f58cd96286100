// Plain stand-in for the game (net.minecraft.world.inventory.AbstractContainerMenu), not the real thing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * An open menu: its slots and the stack on the cursor. Clicks arrive through
 * {@link #clicked} and move stacks between the slots' containers.
 */
public abstract class AbstractContainerMenu {
    /** Slot id of a click outside the window: drops the carried stack. */
    private static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
        }
    }

    /** True while the block behind the access is still {@code block} and the player within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Adds the player's 27 main slots at (left, top) and the 9 hotbar slots 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    /** The menu shows {@code data}; the stand-in's client reads it from this same menu. */
    protected void addDataSlots(ContainerData data) {
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Shift-click for container-then-inventory menus: container slots to the inventory (hotbar first), the rest into the container. */
    ItemStack quickMoveContainerSlots(int index, int containerSlots) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < containerSlots) {
            if (!moveItemStackTo(stack, containerSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, containerSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** A listener (a screen on the client) told of each slot whose stack changes. */
    public void addSlotListener(ContainerListener listener) {
        if (!containerListeners.contains(listener)) {
            containerListeners.add(listener);
            broadcastChanges();
        }
    }

    public void removeSlotListener(ContainerListener listener) {
        containerListeners.remove(listener);
    }

    /**
     * Pushes changed slots to the client; the stand-in's client reads the same menu, so only the
     * slot listeners are told of each slot whose stack changed since the last call.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            while (lastSlots.size() <= i) lastSlots.add(ItemStack.EMPTY);
            if (ItemStack.matches(lastSlots.get(i), stack)) continue;
            ItemStack copy = stack.copy();
            lastSlots.set(i, copy);
            for (ContainerListener listener : List.copyOf(containerListeners)) {
                listener.slotChanged(this, i, copy);
            }
        }
    }

    /** Resends the whole menu state to the client; nothing to send in the stand-in (see broadcastChanges). */
    public void sendAllDataToRemote() {
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried, Prediction.SERVER_ONLY);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives everything in {@code container} back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
        }
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    /** Bundle item selection; the stand-in keeps no selection. */
    public void setSelectedBundleItemIndex(int slotId, int selected) {
    }

    /**
     * Moves as much of {@code stack} as fits into slots start (inclusive) to end (exclusive):
     * first onto equal stacks, then into empty slots that accept it. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(backwards ? end - 1 - n : start + n);
                ItemStack inside = slot.getItem();
                if (inside.isEmpty() || !ItemStack.isSameItemSameComponents(inside, stack)) continue;
                int room = slot.getMaxStackSize(inside) - inside.getCount();
                if (room <= 0) continue;
                int count = Math.min(room, stack.getCount());
                stack.shrink(count);
                inside.grow(count);
                slot.setChanged();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(backwards ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            int count = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            if (count <= 0) continue;
            slot.setByPlayer(stack.split(count));
            moved = true;
        }
        return moved;
    }

    /**
     * A click on slot {@code slotId} (-999: outside the window, drops the carried stack). See {@link ContainerInput}
     * for what {@code button} means with each input.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case PICKUP_ALL -> pickupAll(slotId, player);
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            ItemStack dropped = button == 0 ? carried : carried.split(1);
            if (button == 0) carried = ItemStack.EMPTY;
            player.drop(dropped, false, Prediction.SERVER_ONLY);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inside = slot.getItem();
        if (inside.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inside.getCount() : (inside.getCount() + 1) / 2;
                carried = slot.safeTake(count, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inside, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = slot.getItem();
                    slot.setByPlayer(carried);
                    slot.onTake(player, taken);
                    carried = taken;
                }
            } else if (ItemStack.isSameItemSameComponents(inside, carried)) {
                // A slot that takes nothing (a result): its stack joins the carried one if it fits.
                int room = carried.getMaxStackSize() - carried.getCount();
                if (room >= inside.getCount()) {
                    carried.grow(slot.safeTake(inside.getCount(), room, player).getCount());
                }
            }
        }
        slot.setChanged();
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) return;
        ItemStack moved = quickMoveStack(player, slotId);
        // Repeated while the slot still holds the same item and the last move did something.
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotId);
        }
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack held = inventory.getItem(button);
        ItemStack inside = slot.getItem();
        if (held.isEmpty() && inside.isEmpty()) return;
        if (held.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            inventory.setItem(button, inside);
            slot.setByPlayer(ItemStack.EMPTY);
            slot.onTake(player, inside);
        } else if (inside.isEmpty()) {
            if (!slot.mayPlace(held)) return;
            int max = slot.getMaxStackSize(held);
            if (held.getCount() > max) {
                slot.setByPlayer(held.split(max));
            } else {
                inventory.setItem(button, ItemStack.EMPTY);
                slot.setByPlayer(held);
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(held) && held.getCount() <= slot.getMaxStackSize(held)) {
            inventory.setItem(button, inside);
            slot.setByPlayer(held);
            slot.onTake(player, inside);
        }
    }

    private void pickupAll(int slotId, Player player) {
        if (slotId < 0 || slotId >= slots.size() || carried.isEmpty()) return;
        Slot clickedSlot = slots.get(slotId);
        if (clickedSlot.hasItem() && clickedSlot.mayPickup(player)) return;
        // Partial stacks are collected first, full ones after.
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                int room = carried.getMaxStackSize() - carried.getCount();
                if (room <= 0) return;
                ItemStack inside = slot.getItem();
                if (inside.isEmpty() || !ItemStack.isSameItemSameComponents(inside, carried)) continue;
                if (pass == 0 && inside.getCount() >= inside.getMaxStackSize()) continue;
                if (!slot.mayPickup(player) || !canTakeItemForPickAll(carried, slot)) continue;
                carried.grow(slot.safeTake(inside.getCount(), room, player).getCount());
            }
        }
    }
}
