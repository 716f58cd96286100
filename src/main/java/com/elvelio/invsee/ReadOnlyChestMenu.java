package com.elvelio.invsee;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * {@link ChestMenu} whose container slots are read-only views: clicks on
 * them, and shift-clicks anywhere, are cancelled and the client is
 * resynchronised via {@link #sendAllDataToRemote()}.
 */
public abstract class ReadOnlyChestMenu extends ChestMenu {
	private final int viewSlots;

	protected ReadOnlyChestMenu(MenuType<?> type, int containerId, Inventory viewer, int rows) {
		// This container is only a placeholder. Subclasses replace every view slot through bind or
		// bindSlot.
		super(type, containerId, viewer, new SimpleContainer(rows * 9), rows);
		viewSlots = rows * 9;
	}

	/**
	 * Binds a container slot to a slot of the source inventory. The slot
	 * keeps its coordinates and refuses any placing or pickup.
	 */
	protected final void bind(int index, Container source, int sourceSlot) {
		Slot original = slots.get(index);
		Slot view = new Slot(source, sourceSlot, original.x, original.y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}

			@Override
			public boolean mayPickup(Player player) {
				return false;
			}
		};
		// Menu-side index preserved: quick moves from the player's inventory
		// and hotkey swaps rely on it.
		bindSlot(index, view);
	}

	/**
	 * Replaces a slot while keeping its place in {@link #slots} and its
	 * menu-side index.
	 */
	protected final void bindSlot(int index, Slot view) {
		// The menu-side index is copied from the slot being replaced, so the new slot answers to
		// the same slot id.
		view.index = slots.get(index).index;
		slots.set(index, view);
	}

	public boolean isViewSlot(int slotId) {
		// Ids 0 to rows*9-1 are the view. Higher ids are the viewer's own inventory.
		return slotId >= 0 && slotId < viewSlots;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Clicks on view slots and shift-clicks are dropped; the client,
		// which already predicted them, gets the real contents back.
		if (isViewSlot(slotId) || input == ContainerInput.QUICK_MOVE) {
			sendAllDataToRemote();
			return;
		}
		super.clicked(slotId, button, input, player);
	}

	/**
	 * This lets subclasses with editable slots skip the lock and run the plain ChestMenu click.
	 */
	protected final void clickedUnlocked(int slotId, int button, ContainerInput input, Player player) {
		super.clicked(slotId, button, input, player);
	}

	protected final void setSelectedBundleItemIndexUnlocked(int slotId, int selected) {
		super.setSelectedBundleItemIndex(slotId, selected);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slotId) {
		// Kept as a guard in case a shift-click passes the check in clicked().
		return ItemStack.EMPTY;
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
		// Double-click collecting never takes from view slots.
		return !isViewSlot(slot.index) && super.canTakeItemForPickAll(carried, slot);
	}

	@Override
	public boolean canDragTo(Slot slot) {
		return !isViewSlot(slot.index) && super.canDragTo(slot);
	}

	@Override
	public void setSelectedBundleItemIndex(int slotId, int selected) {
		// Bundle selection changes nothing on view slots.
		if (!isViewSlot(slotId)) super.setSelectedBundleItemIndex(slotId, selected);
	}
}
