package com.elvelio.invsee;

import com.elvelio.shulker.ShulkerFilter;
import com.elvelio.shulker.ShulkerLogic;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Read-only view of a Shulker Box opened from {@code /invsee}, backed by the
 * box item's {@code container} component and refreshed whenever that
 * component changes.
 */
public final class InvseeBoxMenu extends ReadOnlyChestMenu {
	/**
	 * The chest layout has 3 rows of 9 slots, the same size as a Shulker Box.
	 */
	private static final int SIZE = 27;

	private final ItemStack box;
	private final MenuProvider previous;
	private final SimpleContainer contents = new SimpleContainer(SIZE);
	private ItemContainerContents shown;

	InvseeBoxMenu(int containerId, Inventory viewer, ItemStack box, MenuProvider previous) {
		super(MenuType.GENERIC_9x3, containerId, viewer, 3);
		this.box = box;
		this.previous = previous;
		// shown starts null, so this first call always copies the box into contents.
		refresh();
		for (int i = 0; i < SIZE; i++) bind(i, contents, i);
	}

	/** The view this menu was opened from, for the backward navigation. */
	public MenuProvider previous() {
		return previous;
	}

	private void refresh() {
		ItemContainerContents now = box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
		// The same component instance means the box was not changed since the last copy, so the 27
		// slots are left as they are.
		if (now == shown) return;
		shown = now;
		// Padded with EMPTY so that slots the box no longer holds are cleared in the view.
		NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		now.copyInto(items);
		for (int i = 0; i < SIZE; i++) contents.setItem(i, items.get(i));
	}

	@Override
	public void broadcastChanges() {
		// Refreshed first, so a change to the box reaches the viewer in the same broadcast.
		refresh();
		super.broadcastChanges();
	}

	/**
	 * Sends the box contents on the shulker's open channel, if the viewer's
	 * client can receive it.
	 */
	public void sendState(ServerPlayer viewer) {
		// Clients that do not register this payload just get the plain chest view.
		if (ServerPlayNetworking.canSend(viewer, ShulkerLogic.Opened.TYPE))
			ServerPlayNetworking.send(viewer, new ShulkerLogic.Opened(containerId, true, ShulkerFilter.collected(box)));
	}
}
