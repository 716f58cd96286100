package com.elvelio.invsee;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;

import org.jetbrains.annotations.Nullable;

/**
 * Generic 9x5 view of a target player's inventory: the grid, hotbar, armor
 * and off-hand slots are editable, the remaining slots are decor panes.
 */
public final class InvseeMenu extends ReadOnlyChestMenu {
	// Slot -> source index in the player's Inventory; <0 = decor pane.
	private static final int[] LAYOUT = new int[45];
	static {
		// Example: view slot 0 shows inventory index 9, and view slot 27 shows hotbar index 0.
		for (int i = 0; i < 27; i++) LAYOUT[i] = 9 + i; // main grid above the hotbar
		for (int i = 0; i < 9; i++) LAYOUT[27 + i] = i; // hotbar
		LAYOUT[36] = 39; // helmet first in the armor row
		LAYOUT[37] = 38;
		LAYOUT[38] = 37;
		LAYOUT[39] = 36;
		LAYOUT[40] = 40; // off-hand
		for (int i = 41; i < 45; i++) LAYOUT[i] = -1; // decor panes labelling the equipment row
	}

	/** View slots a shift-click from the viewer's inventory may fill (grid and hotbar). */
	private static final int MAIN_VIEW_SLOTS = 36;

	private final MinecraftServer server;
	private final UUID target;
	private final String targetName;
	private final int viewSize;
	/** The target while online; otherwise {@link #offline} holds the shared copy. */
	@Nullable
	private ServerPlayer live;
	@Nullable
	private InvseeLogic.OfflineInventory offline;

	private final SimpleContainer decor = new SimpleContainer(1);

	InvseeMenu(int containerId, Inventory viewer, MinecraftServer server, UUID target, String targetName) {
		super(MenuType.GENERIC_9x5, containerId, viewer, 5);
		this.server = server;
		this.target = target;
		this.targetName = targetName;
		viewSize = LAYOUT.length;
		decor.setItem(0, decorPane());
		// Set before bindAll, which picks the live inventory or the offline copy from it.
		live = server.getPlayerList().getPlayer(target);
		bindAll();
	}

	/** Whether this menu currently shows the given registered player. */
	boolean targets(UUID id) {
		return target.equals(id);
	}

	/** A provider for this view, to come back to it from a box opened here. */
	MenuProvider provider() {
		return InvseeLogic.view(server, target, targetName);
	}

	/**
	 * (Re)binds the 45 slots to the target's current source inventory: the
	 * live inventory if the target is online, the registered player's shared
	 * offline copy otherwise (dropped once the target is online again).
	 */
	private void bindAll() {
		Container source;
		if (live != null) {
			offline = null;
			// The copy is dropped without a write. Earlier edits were already written after each
			// click.
			InvseeLogic.forgetOffline(target);
			source = live.getInventory();
		} else {
			offline = InvseeLogic.offline(server, target, targetName);
			// offline stays null with this empty fallback, so nothing placed here is ever saved.
			source = offline != null ? offline : new SimpleContainer(InvseeLogic.SAVED_SIZE);
		}
		for (int i = 0; i < LAYOUT.length; i++) {
			if (LAYOUT[i] < 0) {
				bind(i, decor, 0);
			} else {
				Slot original = slots.get(i);
				// The new slot keeps the coordinates of the chest slot it replaces.
				bindSlot(i, editable(source, LAYOUT[i], original.x, original.y));
			}
		}
	}

	/**
	 * Re-binds the slots if the target's player object changed since last
	 * look (login, logout). Reports whether anything changed.
	 */
	private boolean sync() {
		ServerPlayer now = server.getPlayerList().getPlayer(target);
		// A logout or a new login gives a different player object (or null), and both trigger a
		// rebind.
		if (now == live) return false;
		live = now;
		bindAll();
		return true;
	}

	/**
	 * Writable display slot. Armor slots accept only items equippable in that
	 * slot, one at a time; the off-hand and the other slots accept anything.
	 */
	private static Slot editable(Container source, int sourceSlot, int x, int y) {
		EquipmentSlot armor = Inventory.EQUIPMENT_SLOT_MAPPING.get(sourceSlot);
		if (armor == null || armor == EquipmentSlot.OFFHAND) return new Slot(source, sourceSlot, x, y);
		return new Slot(source, sourceSlot, x, y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
				// Items without the equippable component, or made for another slot, are refused.
				return equippable != null && equippable.slot() == armor;
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		};
	}

	private boolean isDecor(int slotId) {
		return slotId >= 0 && slotId < viewSize && LAYOUT[slotId] < 0;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Decor or freshly re-bound slots: the click is dropped and the
		// client resynchronised.
		if (sync() || isDecor(slotId)) {
			sendAllDataToRemote();
			return;
		}
		// This bypasses the parent's lock on view slots and on QUICK_MOVE. Shift-clicks go through
		// quickMoveStack below.
		clickedUnlocked(slotId, button, input, player);
		// A change to the offline copy is written to the .dat file right away.
		if (offline != null) InvseeLogic.saveOffline(server, target, targetName, offline);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slotId) {
		Slot slot = slots.get(slotId);
		if (isDecor(slotId) || !slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack before = stack.copy();
		if (slotId < viewSize) {
			// The view empties into the viewer's inventory, which is filled from its end as in a
			// chest.
			if (!moveItemStackTo(stack, viewSize, slots.size(), true)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 0, MAIN_VIEW_SLOTS, false)) {
			return ItemStack.EMPTY;
		}
		// As in ChestMenu: the source slot ends up either emptied or marked
		// changed, so the move reaches the target's inventory.
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
		else slot.setChanged();
		return before;
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
		// Double-click collecting may take from editable slots, but never from the decor panes.
		return !isDecor(slot.index) && slot.container != decor;
	}

	@Override
	public boolean canDragTo(Slot slot) {
		return !isDecor(slot.index);
	}

	@Override
	public void setSelectedBundleItemIndex(int slotId, int selected) {
		if (!isDecor(slotId)) setSelectedBundleItemIndexUnlocked(slotId, selected);
	}

	@Override
	public void broadcastChanges() {
		sync(); // picks up the target logging in or out while the menu is open
		super.broadcastChanges();
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Written before the release, so the last state reaches the file even when the copy is
		// then dropped.
		if (offline != null) InvseeLogic.saveOffline(server, target, targetName, offline);
		InvseeLogic.releaseIfUnused(server, target, this);
	}

	private static ItemStack decorPane() {
		ItemStack pane = new ItemStack(Items.STAINED_GLASS_PANE.gray());
		pane.set(DataComponents.CUSTOM_NAME,
				Component.literal("← Casque, plastron, jambières, bottes, main gauche")
						.withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY)));
		return pane;
	}

}
