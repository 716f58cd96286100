package com.elvelio.duplicator;

import com.elvelio.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu du Duplicatron : 9 pôles de duplication, 9 sorties, 27 soutes de
 * carburant + inventaire joueur.
 */
public class DuplicatorMenu extends AbstractContainerMenu {

    /**
     * Button ids sent by the client screen and matched in clickMenuButton; both sides must agree
     * on the values.
     */
    public static final int BUTTON_CONVERT = 0;
    public static final int BUTTON_DUPLICATE = 1;

    /**
     * Menu slot indices follow the addSlot order in the constructor: 0–8 poles, 9–17 outputs,
     * 18–44 fuel holds, 45–71 player inventory, 72–80 hotbar. Reordering the loops breaks every
     * range here.
     */
    public static final int MENU_INPUT_START = 0;
    public static final int MENU_INPUT_END = 9; // exclus
    public static final int MENU_OUTPUT_START = 9;
    public static final int MENU_OUTPUT_END = 18; // exclus
    public static final int MENU_FUEL_START = 18;
    public static final int MENU_FUEL_END = 45; // exclus
    public static final int MACHINE_SLOTS = 45; // fin des slots machine
    
    public static final int INPUT_Y = 17;
    public static final int STATUS_Y = 36;  // bandeau d'état entre pôles et sorties
    public static final int STATUS_H = 10;
    public static final int OUTPUT_Y = 48;
    public static final int BUTTON_Y = 68;  // sous la sortie
    public static final int FUEL_Y = 102;   // sous le bouton, 3 lignes×9
    public static final int INV_Y = 171;
    /**
     * 171 + 3×18 = 225 for the inventory rows, plus a 4-pixel gap, gives 229.
     */
    public static final int HOTBAR_Y = 229;
    public static final int SCREEN_HEIGHT = 253;

    private final Container container;
    private final ContainerData data;

    /** Côté client : conteneur et ContainerData locaux. */
    public DuplicatorMenu(int id, Inventory inv) {
        // The sizes 46 and 7 must match the checks in the server constructor, or the client menu
        // fails to open.
        this(id, inv, new SimpleContainer(DuplicatorBlockEntity.SIZE),
                new SimpleContainerData(DuplicatorBlockEntity.DATA_COUNT));
    }

    /** Côté serveur : la BlockEntity sert de conteneur et de ContainerData. */
    public DuplicatorMenu(int id, Inventory inv, Container container, ContainerData data) {
        super(ModMenus.DUPLICATOR, id);
        checkContainerSize(container, DuplicatorBlockEntity.SIZE);
        checkContainerDataCount(data, DuplicatorBlockEntity.DATA_COUNT);
        this.container = container;
        this.data = data;
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(container, DuplicatorBlockEntity.inputSlot(col), 8 + col * 18, INPUT_Y));
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new OutputSlot(container, DuplicatorBlockEntity.outputSlot(col), 8 + col * 18, OUTPUT_Y));
        }
        for (int row = 0; row < DuplicatorBlockEntity.FUEL_ROWS; row++) {
            for (int col = 0; col < DuplicatorBlockEntity.FUEL_COLS; col++) {
                // Container index differs from menu index: fuel holds are container slots 4 to 30
                // but menu slots 18 to 44.
                int slot = DuplicatorBlockEntity.SLOT_FUEL_START + col + row * DuplicatorBlockEntity.FUEL_COLS;
                addSlot(new Slot(container, slot, 8 + col * 18, FUEL_Y + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 are the main rows; the hotbar is 0 to 8 below.
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, HOTBAR_Y));
        }
        // Each data slot syncs as a 16-bit value, which is why the larger numbers below are split
        // into words.
        addDataSlots(data);
    }

    // -------------------------------------------------------- état (clients)

    /** Points sur 48 bits, répartis en trois mots de 16 bits (bas, milieu, haut). */
    public long points() {
        // Each word is masked because it arrives sign-extended. Example: 0x0001_0002_0003 is
        // carried as words 3, 2 and 1.
        return ((long) (data.get(2) & 0xFFFF) << 32)
                | ((long) (data.get(1) & 0xFFFF) << 16)
                | (data.get(0) & 0xFFFF);
    }

    public int pointTenths() {
        return data.get(6);
    }

    public int progressPermille() {
        // Not masked, so a negative value survives the 16-bit sync; running() depends on that
        // sign.
        return data.get(3);
    }

    /** Secondes restantes sur 32 bits, en deux mots de 16 bits. */
    public long remainingSeconds() {
        return ((long) (data.get(5) & 0xFFFF) << 16)
                | (data.get(4) & 0xFFFF);
    }

    public boolean running() {
        return progressPermille() >= 0;
    }

    /** Au moins une icône posée sur un pôle (déclenche la duplication). */
    public boolean hasInput() {
        // Works as a slot count only because MENU_INPUT_START is 0.
        for (int i = 0; i < MENU_INPUT_END; i++) {
            if (slots.get(i).hasItem()) return true;
        }
        return false;
    }

    /** Coût en points de la duplication affichée, -1 si un item n'est pas coté ou en cas de débordement. */
    public long inputCost() {
        long cost = 0;
        for (int i = 0; i < MENU_INPUT_END; i++) {
            ItemStack stack = slots.get(i).getItem();
            if (stack.isEmpty()) continue;
            long value = DuplicatorBlockEntity.pointValue(stack);
            if (value < 0) return -1;
            cost += value;
            // Both terms are non-negative here, so a wrapped sum shows up as negative.
            if (cost < 0) return -1; // débordement
        }
        return cost;
    }

    /** Points de calcul des soutes (côté client, pour le panneau info). */
    public long fuelValue() {
        long total = 0;
        for (int i = MENU_FUEL_START; i < MENU_FUEL_END; i++) {
            ItemStack stack = slots.get(i).getItem();
            if (stack.isEmpty()) continue;
            total += DuplicatorBlockEntity.fuelPointValue(stack);
            if (total < 0) return Long.MAX_VALUE; // débordement : plafonné
        }
        return total;
    }

    /** Boutons du panneau : convertir les soutes ou lancer la duplication. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server menu holds the block entity; on the client this is a SimpleContainer and
        // every id returns false.
        if (container instanceof DuplicatorBlockEntity be) {
            if (id == BUTTON_CONVERT) {
                be.convertFuel(player);
                return true;
            }
            if (id == BUTTON_DUPLICATE) {
                be.startJob();
                return true;
            }
        }
        return false;
    }

    public boolean isFor(DuplicatorBlockEntity be) {
        // Identity comparison: true only for the exact block entity this menu was opened on.
        return container == be;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Machine → sac joueur (quickbar d'abord, puis inventaire).
            if (!this.moveItemStackTo(stack, MACHINE_SLOTS, this.slots.size(), true)) {
                // Returning EMPTY tells the caller nothing moved and ends repeated quick moves.
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, MENU_FUEL_START, MENU_FUEL_END, false)) {
            // Sac → soutes de carburant, sinon vers les pôles.
            if (!this.moveItemStackTo(stack, MENU_INPUT_START, MENU_INPUT_END, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            // A fully moved stack leaves the slot empty; a partial move only marks it changed so
            // the rest stays.
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    /** Slot de sortie automatique : extraction seule. */
    private static class OutputSlot extends Slot {
        OutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Blocks both manual placement and moveItemStackTo, which checks mayPlace.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
