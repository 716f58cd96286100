// Plain stand-in for the game (net.minecraft.world.CompoundContainer), not the real thing.
package net.minecraft.world;

import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Two containers seen as one (a double chest): the first one's slots, then the second one's. */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    /**
     * Unlike the game's constructor, which puts the other half in place of a null half, this one
     * keeps a null half as given, so later calls on it throw.
     */
    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    private boolean inFirst(int slot) {
        return slot < first.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return inFirst(slot) ? first.getItem(slot) : second.getItem(slot - first.getContainerSize());
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return inFirst(slot) ? first.removeItem(slot, count) : second.removeItem(slot - first.getContainerSize(), count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return inFirst(slot) ? first.removeItemNoUpdate(slot) : second.removeItemNoUpdate(slot - first.getContainerSize());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (inFirst(slot)) first.setItem(slot, stack);
        else second.setItem(slot - first.getContainerSize(), stack);
    }

    @Override
    public int getMaxStackSize() {
        return first.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return first.stillValid(player) && second.stillValid(player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return inFirst(slot) ? first.canPlaceItem(slot, stack) : second.canPlaceItem(slot - first.getContainerSize(), stack);
    }

    @Override
    public void startOpen(ContainerUser user) {
        first.startOpen(user);
        second.startOpen(user);
    }

    @Override
    public void stopOpen(ContainerUser user) {
        first.stopOpen(user);
        second.stopOpen(user);
    }

    @Override
    public void clearContent() {
        first.clearContent();
        second.clearContent();
    }
}
