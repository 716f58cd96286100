package com.elvelio.shulker;

import com.elvelio.registry.ModComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Shulker collect: a shulker box can be armed to pull matching items straight from the player's
 * inventory into its inner container every {@link #INTERVAL} ticks. Armed state is the mod's own
 * per-box component, so it travels with the box.
 */
public final class ShulkerFilter {
	/**
	 * Slot count of a shulker box's inner container. Box always decodes into exactly this many
	 * slots.
	 */
	private static final int SIZE = 27;
	private static final int INTERVAL = 10; // ticks

	private ShulkerFilter() {}

	/** Armed filter: item ids stored in the box's own component, in toggle order. */
	public static List<String> collected(ItemStack box) {
		// The default is an immutable empty list, so callers must copy before mutating, as toggle
		// and prune do.
		return box.getOrDefault(ModComponents.SHULKER_COLLECT, List.of());
	}

	public static boolean collects(ItemStack box, ItemStack stack) {
		return !stack.isEmpty() && collected(box).contains(id(stack));
	}

	public static String id(ItemStack stack) {
		// The registry key in namespace:path form. This is the form stored in the filter, so
		// stored ids must match it exactly.
		return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
	}

	/** Toggles one definition in or out of a box's filter and persists; empty clears the component. */
	public static List<String> toggle(ItemStack box, String itemId) {
		List<String> updated = new ArrayList<>(collected(box));
		// remove returns false when the id was absent, so a single call both disarms a present id
		// and arms an absent one.
		if (!updated.remove(itemId)) {
			updated.add(itemId);
		}
		if (updated.isEmpty()) {
			box.remove(ModComponents.SHULKER_COLLECT);
		} else {
			box.set(ModComponents.SHULKER_COLLECT, List.copyOf(updated));
		}
		return updated;
	}

	/**
	 * Disarms armed defs that no longer exist in {@code present} (the set of item ids currently
	 * inside the box). Returns true when anything was disarmed. Stored order of the survivors is
	 * preserved.
	 */
	public static boolean prune(ItemStack box, Set<String> present) {
		List<String> armed = collected(box);
		if (armed.isEmpty()) {
			return false;
		}
		List<String> kept = new ArrayList<>(armed);
		// retainAll returns false when nothing was removed, so an unchanged filter is never
		// rewritten.
		if (!kept.retainAll(present)) {
			return false;
		}
		if (kept.isEmpty()) {
			box.remove(ModComponents.SHULKER_COLLECT);
		} else {
			box.set(ModComponents.SHULKER_COLLECT, List.copyOf(kept));
		}
		return true;
	}

	/** Item ids present in a container. */
	public static Set<String> presentIn(Container container) {
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (!stack.isEmpty()) {
				ids.add(id(stack));
			}
		}
		return ids;
	}

	private static Set<String> presentIn(NonNullList<ItemStack> contents) {
		Set<String> ids = new HashSet<>();
		for (ItemStack stack : contents) {
			if (!stack.isEmpty()) {
				ids.add(id(stack));
			}
		}
		return ids;
	}

	private static void tick(ServerPlayer player) {
		if (player.containerMenu instanceof ShulkerMenu) {
			// Skipping players with an open shulker menu keeps this tick from writing box contents
			// that the menu also edits.
			return; // the open shulker menu owns its boxes
		}
		Inventory inventory = player.getInventory();
		List<Box> boxes = new ArrayList<>();
		// Covers inventory slots 0 to 35 only, so boxes and stacks in armour or offhand slots
		// never take part.
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) { // storage + hotbar
			ItemStack box = inventory.getItem(slot);
			if (ShulkerLogic.isShulkerBox(box) && !collected(box).isEmpty()) {
				Box loaded = new Box(slot, box);
				// Self-heal while the box is already being loaded: disarm armed defs that no longer
				// exist in the box.
				prune(box, presentIn(loaded.contents));
				// Pruning can disarm the box completely. Such a box is left out of the targets.
				if (!collected(box).isEmpty()) {
					boxes.add(loaded);
				}
			}
		}
		if (boxes.isEmpty()) {
			return;
		}
		// Move each nestable inventory stack into the boxes armed for it, one slot at a time.
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty() || !ShulkerLogic.canNest(stack)) {
				continue; // air, or an item that may not go into a shulker box
			}
			int before = stack.getCount();
			// A box never receives items from its own slot.
			for (Box target : targetsFor(boxes, slot, stack)) {
				if (stack.isEmpty()) {
					break;
				}
				int had = stack.getCount();
				insert(target.contents, stack);
				// Marks the box for write-back only if this insert moved at least one item.
				target.changed |= stack.getCount() != had;
			}
			// Nothing inserted leaves the stack untouched.
			if (stack.getCount() != before) {
				// insert shrinks the live inventory stack in place. A fully drained stack is
				// replaced with EMPTY.
				inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			}
		}
		// Write each changed box's contents back once, after all slots are done.
		for (Box box : boxes) {
			if (box.changed) {
				// Writes happen only here, so a box that received nothing keeps its component
				// untouched.
				box.box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(box.contents));
			}
		}
	}

	// Boxes armed for the stack, other than the one in the stack's own slot, ordered by how much of
	// the item they already hold, most first. The sort is stable, so ties keep scan order.
	private static List<Box> targetsFor(List<Box> boxes, int slot, ItemStack stack) {
		List<Box> targets = new ArrayList<>();
		for (Box box : boxes) {
			if (box.slot != slot && collects(box.box, stack)) {
				targets.add(box);
			}
		}
		// Boxes are ordered by how much of the item they already hold, most first. For example,
		// boxes holding 40, 0 and 40 are tried first, third, then second.
		targets.sort(Comparator.comparingInt((Box box) -> box.amountOf(stack)).reversed());
		return targets;
	}

	/** Stack-fill, then each empty slot takes up to the stack's own max. */
	static void insert(NonNullList<ItemStack> contents, ItemStack stack) {
		for (int i = 0; i < contents.size() && !stack.isEmpty(); i++) {
			ItemStack inside = contents.get(i);
			if (!inside.isEmpty() && ItemStack.isSameItemSameComponents(inside, stack)) {
				// Example: 60 inside with a max of 64 gives room 4. A stack of 10 moves 4 and
				// keeps 6 for the next slot.
				int room = inside.getMaxStackSize() - inside.getCount();
				if (room > 0) {
					int amount = Math.min(room, stack.getCount());
					inside.grow(amount);
					stack.shrink(amount);
				}
			}
		}
		for (int i = 0; i < contents.size() && !stack.isEmpty(); i++) {
			if (contents.get(i).isEmpty()) {
				// Each empty slot takes at most one full stack's worth, so an oversized stack
				// spreads across several slots.
				contents.set(i, stack.split(Math.min(stack.getMaxStackSize(), stack.getCount())));
			}
		}
	}

	/** One loaded collector box: the live item, its decoded contents, and whether inserts touched them. */
	private static final class Box {
		final int slot;
		final ItemStack box;
		final NonNullList<ItemStack> contents = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		boolean changed;

		Box(int slot, ItemStack box) {
			this.slot = slot;
			this.box = box;
			// A box with no container component decodes as 27 empty slots.
			box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(contents);
		}

		int amountOf(ItemStack stack) {
			int total = 0;
			for (ItemStack inside : contents) {
				if (ItemStack.isSameItemSameComponents(inside, stack)) {
					total += inside.getCount();
				}
			}
			return total;
		}
	}

	// ---- Networking: the toggle lives in the shulker menu, so the client asks ----

	/** MENU slot whose stack's armed state should be toggled. */
	public record Toggle(int slot) implements CustomPacketPayload {
		public static final Type<Toggle> TYPE =
				new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_collect_toggle"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Toggle> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Toggle::slot,
				Toggle::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(Toggle.TYPE, Toggle.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Toggle.TYPE, (payload, context) -> {
			// A toggle is applied only while the sender has a shulker menu open. Otherwise the
			// packet is dropped.
			if (context.player().containerMenu instanceof ShulkerMenu shulker) {
				shulker.toggleCollect(context.player(), payload.slot());
			}
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs on every tenth server tick, which is twice a second at 20 ticks per second.
			if (server.getTickCount() % INTERVAL != 0) {
				return;
			}
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				tick(player);
			}
		});
	}
}
