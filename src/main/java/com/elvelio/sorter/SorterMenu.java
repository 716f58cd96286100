/*
 * Container menu over one sorter container: 27 buffer slots, then 27 filter slots, then the player
 * inventory, plus two synced integers. On the server the container is the SorterBlockEntity, so
 * sorter() finds it and the three buttons forward to SorterLogic. On the client both the container
 * and the data are local objects that the menu sync fills. Shift-click moves machine items to the
 * inventory and inventory items only into the buffer.
 */
package com.elvelio.sorter;

import com.elvelio.registry.ModMenus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu du trieur : 27 cases tampon, 27 cases de filtres, puis l'inventaire du joueur, placés pour
 * l'écran de 176×268. Boutons : 0 assigner, 1 désassigner, 2 le reste.
 */
public class SorterMenu extends AbstractContainerMenu {

    /** Menu slots 0–26 are the buffer, 27–53 the filters, 54–89 the player inventory. */
    public static final int MACHINE_SLOTS = SorterBlockEntity.SIZE;

    private final Container container;
    private final ContainerData data;

    /** Côté client : conteneur et données locaux. */
    public SorterMenu(int id, Inventory inv) {
        // Sizes match the server side so both sides build the same slot and data layout.
        this(id, inv, new SimpleContainer(SorterBlockEntity.SIZE), new SimpleContainerData(2));
    }

    public SorterMenu(int id, Inventory inv, Container container, ContainerData data) {
        super(ModMenus.SORTER, id);
        checkContainerSize(container, SorterBlockEntity.SIZE);
        // Index 0 is read by linkedInBatch and index 1 by hasFallback, so a data source with any
        // other count is rejected here.
        checkContainerDataCount(data, 2);
        this.container = container;
        this.data = data;
        // Buffer under its label at y 16, filters under theirs at y 84.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(container, col + row * 9, 8 + col * 18, 28 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Filter slots map to container indices starting at BUFFER_SIZE, right after the
                // buffer, and sit 68 pixels lower than the buffer rows (96 against 28).
                addSlot(new Slot(container, SorterBlockEntity.BUFFER_SIZE + col + row * 9, 8 + col * 18, 96 + row * 18));
            }
        }
        // Inventory under its label at y 175, hotbar 4 pixels below.
        addStandardInventorySlots(inv, 8, 187);
        // Registering the data keeps both values synced to the client menu, which is where
        // linkedInBatch and hasFallback are read.
        addDataSlots(data);
    }

    /** Le trieur ouvert, {@code null} côté client. */
    @Nullable
    public SorterBlockEntity sorter() {
        // Only the server passes the block entity as the container, so this match is what tells
        // the two sides apart.
        return container instanceof SorterBlockEntity sorter ? sorter : null;
    }

    public int linkedInBatch() {
        return data.get(0);
    }

    public boolean hasFallback() {
        // Any non-zero value counts as true.
        return data.get(1) != 0;
    }

    /** Aucune case de filtre remplie. */
    public boolean batchEmpty() {
        // Reads menu slots rather than the block entity, so it gives the same answer on the
        // client, where the slots show the synced local container.
        for (int i = SorterBlockEntity.BUFFER_SIZE; i < MACHINE_SLOTS; i++) {
            if (slots.get(i).hasItem()) return false;
        }
        return true;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        SorterBlockEntity sorter = sorter();
        // On the client sorter() is null, so the click returns false there and only the server
        // acts.
        if (sorter == null || !(player instanceof ServerPlayer sp)) return false;
        return switch (id) {
            case 0 -> SorterLogic.beginAssign(sp, sorter);
            // Clearing cannot be refused, so this button always reports the click as handled.
            case 1 -> {
                SorterLogic.clearAssignments(sp, sorter);
                yield true;
            }
            case 2 -> SorterLogic.beginRest(sp, sorter);
            default -> false;
        };
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The unchanged copy is what a successful move returns, while the stack in the slot
        // shrinks.
        ItemStack result = stack.copy();
        // Sorter → inventory; inventory → buffer.
        boolean moved = index < MACHINE_SLOTS
                ? moveItemStackTo(stack, MACHINE_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, SorterBlockEntity.BUFFER_SIZE, false);
        // EMPTY signals that nothing moved. Inventory items only target the range 0 to
        // BUFFER_SIZE, so shift-click never fills filter slots.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }
}
