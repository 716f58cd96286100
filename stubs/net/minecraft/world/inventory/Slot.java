// Plain stand-in for the game (net.minecraft.world.inventory.Slot), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** One place of a menu: a slot of a container, drawn at (x, y). */
public class Slot {
    private final int slot;
    public final Container container;
    /** Position in the menu's slot list, set by addSlot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    @Nullable
    public Identifier getNoItemIcon() {
        return null;
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Called after a quick move out of this slot with the stack left and the stack before the move. */
    public void onQuickCraft(ItemStack after, ItemStack before) {
    }

    /** Takes up to {@code count} (at most {@code limit}) if the player may pick up from here, then runs onTake; EMPTY when nothing was taken. */
    public ItemStack safeTake(int count, int limit, Player player) {
        if (!mayPickup(player)) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(count, limit));
        if (taken.isEmpty()) return ItemStack.EMPTY;
        if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY);
        onTake(player, taken);
        return taken;
    }

    /** Puts up to {@code count} of {@code stack} here; returns what is left of {@code stack}. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack inside = getItem();
        int moved = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - inside.getCount());
        if (moved <= 0) return stack;
        if (inside.isEmpty()) {
            setByPlayer(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(inside, stack)) {
            stack.shrink(moved);
            inside.grow(moved);
            setByPlayer(inside);
        }
        return stack;
    }
}
