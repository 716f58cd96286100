/*
 * Shows two containers as one. Slots 0 to 26 go to the personal ender chest, and later slots go to
 * the shared container with 27 subtracted. Each slot access picks one side by comparing the index
 * with the split. The change, open, close and clear calls go to both sides. The view holds no
 * items of its own.
 */
package com.elvelio.ender;

import net.minecraft.world.Container;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Vue unifiée : lignes 1-3 = coffre d'Ender personnel du joueur,
 * lignes 4-5 = coffre partagé.
 */
public class CombinedEnderContainer implements Container {

    /**
     * Index where the shared part begins; slot 30, for example, reads shared slot 3.
     */
    private static final int SPLIT = 27;
    private final Container personal;
    private final Container shared;

    public CombinedEnderContainer(Container personal, Container shared) {
        this.personal = personal;
        this.shared = shared;
    }

    @Override
    public int getContainerSize() {
        // 27 + 18 gives 45 slots, five rows of nine.
        return SPLIT + SharedEnder.SIZE;
    }

    @Override
    public boolean isEmpty() {
        return personal.isEmpty() && shared.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < SPLIT ? personal.getItem(slot) : shared.getItem(slot - SPLIT);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return slot < SPLIT ? personal.removeItem(slot, count) : shared.removeItem(slot - SPLIT, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return slot < SPLIT ? personal.removeItemNoUpdate(slot) : shared.removeItemNoUpdate(slot - SPLIT);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < SPLIT) {
            personal.setItem(slot, stack);
        } else {
            shared.setItem(slot - SPLIT, stack);
        }
    }

    @Override
    public void setChanged() {
        // Both sides are marked, because this call does not say which slot changed; for the shared
        // container this also flags it for saving.
        personal.setChanged();
        shared.setChanged();
    }

    @Override
    public void startOpen(ContainerUser user) {
        // Forwarded to both sides so each backing container registers the viewer, and stopOpen
        // below mirrors it.
        personal.startOpen(user);
        shared.startOpen(user);
    }

    @Override
    public void stopOpen(ContainerUser user) {
        personal.stopOpen(user);
        shared.stopOpen(user);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        personal.clearContent();
        shared.clearContent();
    }
}
