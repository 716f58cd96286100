package com.elvelio.ender;

import com.elvelio.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu du coffre de l'Ender : 27 cases perso, 18 cases partagées ({@link CombinedEnderContainer}),
 * puis l'inventaire du joueur, placés pour l'écran de 176×221.
 */
public class EnderMenu extends AbstractContainerMenu {

    /** Menu slots 0–44 are the combined container, 45–80 the player inventory. */
    public static final int CHEST_SLOTS = 45;

    private final Container container;

    /** Côté client : conteneur local de la même taille. */
    public EnderMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(CHEST_SLOTS));
    }

    public EnderMenu(int id, Inventory inv, Container container) {
        super(ModMenus.ENDER, id);
        checkContainerSize(container, CHEST_SLOTS);
        this.container = container;
        container.startOpen(inv.player);
        // Personal rows under the label at y 6, shared rows under the label at y 76.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(container, 27 + col + row * 9, 8 + col * 18, 88 + row * 18));
            }
        }
        // Inventory rows under the label at y 128, hotbar 4 pixels below them.
        addStandardInventorySlots(inv, 8, 140);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Chest → inventory (hotbar last slot first), inventory → chest.
        boolean moved = index < CHEST_SLOTS
                ? moveItemStackTo(stack, CHEST_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, CHEST_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }
}
