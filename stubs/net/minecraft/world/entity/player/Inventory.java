// Plain stand-in for the game (net.minecraft.world.entity.player.Inventory), not the real thing.
package net.minecraft.world.entity.player;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** A player's inventory: 36 slots (0-8 hotbar), then feet, legs, chest, head and offhand (36-40). */
public class Inventory implements Container, Iterable<ItemStack> {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public static final Int2ObjectMap<EquipmentSlot> EQUIPMENT_SLOT_MAPPING;

    static {
        Int2ObjectArrayMap<EquipmentSlot> map = new Int2ObjectArrayMap<>();
        map.put(36, EquipmentSlot.FEET);
        map.put(37, EquipmentSlot.LEGS);
        map.put(38, EquipmentSlot.CHEST);
        map.put(39, EquipmentSlot.HEAD);
        map.put(40, EquipmentSlot.OFFHAND);
        EQUIPMENT_SLOT_MAPPING = Int2ObjectMaps.unmodifiable(map);
    }

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final EntityEquipment equipment;
    private int selected;
    private int timesChanged;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment;
    }

    /** Each held stack's inventoryTick, with the equipment slot it sits in (main hand for the selected one). */
    public void tick() {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level, player,
                    i == selected ? EquipmentSlot.MAINHAND : EQUIPMENT_SLOT_MAPPING.get(i));
        }
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    /** Picks the hotbar slot (0-8) held in the main hand. */
    public void setSelectedSlot(int slot) {
        // Out-of-range slots are ignored here, leaving the selection as it was; the game instead
        // throws IllegalArgumentException for a slot outside the hotbar.
        if (slot >= 0 && slot < 9) selected = slot;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOT_MAPPING.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        return equipmentSlot == null ? ItemStack.EMPTY : equipment.get(equipmentSlot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else {
            EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
            if (equipmentSlot != null) equipment.set(equipmentSlot, stack);
        }
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        else setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) setItem(i, ItemStack.EMPTY);
        }
    }

    @Override
    public Iterator<ItemStack> iterator() {
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) all.add(getItem(i));
        return all.iterator();
    }

    private boolean hasRemainingSpaceForItem(ItemStack currentItem, ItemStack itemStack) {
        return !currentItem.isEmpty() && ItemStack.isSameItemSameComponents(currentItem, itemStack)
                && currentItem.isStackable() && currentItem.getCount() < getMaxStackSize(currentItem);
    }

    /** A slot already holding this item with room left: the selected one, the offhand, then 0-35; -1 if none. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    /** The first empty slot of 0-35, -1 if none. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Puts as much of the stack as fits (stacking first, then free slots); the stack keeps what is
     * left. True when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) break;
            ItemStack current = getItem(slot);
            if (current.isEmpty()) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
                // A stack put into an empty slot gets no pop animation time in this stub; the game
                // gives newly added stacks a short one.
                setItem(slot, stack.split(moved));
            } else {
                int moved = Math.min(stack.getCount(), getMaxStackSize(current) - current.getCount());
                current.grow(moved);
                stack.shrink(moved);
                setChanged();
            }
        }
        // Here any leftover is cleared for a player with infinite materials, even after part of
        // the stack fit; the game clears it only when none of the stack fit.
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.setCount(0);
        }
        // True only when the whole stack went in; the game's add returns true once any part of it
        // went in.
        return stack.isEmpty();
    }

    /** Adds the stack back, and drops what does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false, prediction);
        }
    }

    public void fillStackedContents(StackedItemContents contents) {
        for (ItemStack stack : items) {
            contents.accountSimpleStack(stack);
        }
    }
}
