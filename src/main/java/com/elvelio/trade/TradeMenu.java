package com.elvelio.trade;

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

import org.jetbrains.annotations.Nullable;

/**
 * Menu d'échange : mes 12 cases d'offre, les 12 du partenaire (intouchables), puis l'inventaire,
 * placés pour l'écran de 176×204. Bouton 0 : prêt / plus prêt.
 */
public class TradeMenu extends AbstractContainerMenu {

    /** Menu slots 0–11 are my offer, 12–23 the partner's, 24–59 the player inventory. */
    private static final int OFFER_SLOTS = 2 * TradeSession.SLOTS;

    @Nullable
    private final TradeSession session;
    private final ContainerData data;

    /** Côté client : offres et données locales. */
    public TradeMenu(int id, Inventory inv) {
        this(id, inv, null, new SimpleContainer(TradeSession.SLOTS), new SimpleContainer(TradeSession.SLOTS),
                new SimpleContainerData(2));
    }

    public TradeMenu(int id, Inventory inv, @Nullable TradeSession session, Container mine, Container theirs,
                     ContainerData data) {
        super(ModMenus.TRADE, id);
        this.session = session;
        this.data = data;
        // Both offers are 4 wide and 3 high: mine at x 8, the partner's at x 98.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                addSlot(new Slot(mine, col + row * 4, 8 + col * 18, 28 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                addSlot(new PartnerSlot(theirs, col + row * 4, 98 + col * 18, 28 + row * 18));
            }
        }
        // Inventory under its label at y 110, hotbar 4 pixels below.
        addStandardInventorySlots(inv, 8, 122);
        addDataSlots(data);
    }

    /** La session d'échange, {@code null} côté client. */
    @Nullable
    public TradeSession session() {
        return session;
    }

    public boolean iAmReady() {
        return data.get(0) == 1;
    }

    public boolean partnerReady() {
        return data.get(1) == 1;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (session == null || id != 0) return false;
        session.toggleReady(player.getUUID());
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (session != null) session.onClosed(player.getUUID());
    }

    @Override
    public boolean stillValid(Player player) {
        return session == null || session.isOpen();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // The partner's offer cannot be taken from.
        if (!slot.mayPickup(player) || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // My offer → inventory; inventory → my offer.
        boolean moved = index < TradeSession.SLOTS
                ? moveItemStackTo(stack, OFFER_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, TradeSession.SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    /** Case de l'offre du partenaire : visible, ni prise ni dépôt. */
    private static class PartnerSlot extends Slot {
        PartnerSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
