package com.elvelio.invsee;

import com.elvelio.ElveLio;
import com.elvelio.data.PlayerStore;
import com.elvelio.shulker.ShulkerLogic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.Container;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /invsee <pseudo>}: opens the target player's inventory.
 *
 * <p>For a player who is online, the menu is bound to the live inventory.
 * For an offline player registered in the {@link PlayerStore}, a shared
 * in-memory copy is loaded from {@code playerdata/<uuid>.dat} and written
 * back to that file whenever it changes.
 */
public final class InvseeLogic {
	/** Size of the shared copy (inventory + equipment slots of a .dat file). */
	static final int SAVED_SIZE = 41; // grid 0-35, feet 36, legs 37, chest 38, helmet 39, off-hand 40

	private InvseeLogic() {}

	/**
	 * Returns 1 when the menu opens and 0 on failure, as the command result.
	 */
	public static int open(CommandSourceStack src, String name) {
		ServerPlayer viewer = src.getPlayer();
		if (viewer == null) {
			// Not run by a player: there is nobody to show the menu to.
			src.sendFailure(Component.literal("Commande réservée aux joueurs."));
			return 0;
		}
		MinecraftServer server = src.getServer();

		// Online player: the live inventory.
		ServerPlayer online = server.getPlayerList().getPlayerByName(name);
		UUID id;
		String shown;
		if (online != null) {
			id = online.getUUID();
			shown = online.getGameProfile().name();
		} else {
			// Offline player: the profile is resolved among the known players,
			// the inventory lives in playerdata/<uuid>.dat.
			Map.Entry<UUID, PlayerStore.Entry> known = PlayerStore.findByName(name);
			if (known == null) {
				src.sendFailure(Component.literal("Joueur « " + name + " » inconnu sur ce serveur."));
				return 0;
			}
			id = known.getKey();
			shown = known.getValue().name;
			// This load only checks that data exists. The menu then gets its shared copy through
			// offline().
			if (loadOffline(server, id, shown) == null) {
				src.sendFailure(Component.literal("Aucun inventaire enregistré pour " + shown + " sur ce monde."));
				return 0;
			}
		}

		viewer.openMenu(view(server, id, shown));
		return 1;
	}

	/** The inventory view of a registered player, as a menu provider. */
	static MenuProvider view(MinecraftServer server, UUID id, String name) {
		return new SimpleMenuProvider(
				(containerId, inventory, player) -> new InvseeMenu(containerId, inventory, server, id, name),
				Component.literal("Inventaire de " + name));
	}

	/**
	 * Opens a Shulker Box seen from the {@code /invsee} inventory view,
	 * remembering that view so that the box menu can lead back to it.
	 */
	public static void openBox(ServerPlayer viewer, ReadOnlyChestMenu menu, int slotId) {
		// Only the inventory view has a provider to come back to. Other read-only menus open
		// nothing.
		if (!(menu instanceof InvseeMenu inventoryView)) return;
		ItemStack box = menu.getSlot(slotId).getItem();
		if (!ShulkerLogic.isShulkerBox(box)) return;
		MenuProvider back = inventoryView.provider();
		// The box menu keeps this stack and re-reads its container component on every broadcast.
		viewer.openMenu(new SimpleMenuProvider(
				(containerId, inventory, player) -> new InvseeBoxMenu(containerId, inventory, box, back),
				box.getHoverName()));
		// Sent after the opening, so that it applies to the new menu.
		if (viewer.containerMenu instanceof InvseeBoxMenu opened) opened.sendState(viewer);
	}

	//region Shareable inventory of an offline player

	/**
	 * {@code .dat} copy of an offline player, written back only on changes:
	 * editing nothing in the GUI must not modify the file. {@link #written}
	 * holds the last saved state.
	 */
	static final class OfflineInventory extends SimpleContainer {
		/**
		 * Set once per shared copy. A copy loaded again after release makes a new backup on its
		 * first write.
		 */
		boolean backedUp;
		final ItemStack[] written = new ItemStack[SAVED_SIZE];

		OfflineInventory(Container loaded) {
			super(SAVED_SIZE);
			for (int i = 0; i < SAVED_SIZE; i++) {
				setItem(i, loaded.getItem(i));
				// copy(): getItem may return the container's own instance.
				written[i] = loaded.getItem(i).copy();
			}
		}

		boolean dirty() {
			for (int i = 0; i < SAVED_SIZE; i++) {
				// matches compares item, count and components, so a renamed or damaged stack also
				// counts as a change.
				if (!ItemStack.matches(getItem(i), written[i])) return true;
			}
			return false;
		}
	}

	/**
	 * One copy per target, shared by every viewer, so two viewers edit the same state.
	 */
	private static final Map<UUID, OfflineInventory> OFFLINE = new HashMap<>();

	/** Shared copy of an offline player, loaded on first request. */
	@Nullable
	static OfflineInventory offline(MinecraftServer server, UUID id, String name) {
		OfflineInventory shared = OFFLINE.get(id);
		if (shared == null) {
			Container loaded = loadOffline(server, id, name);
			// No data: nothing is cached, so a later request tries the file again.
			if (loaded == null) return null;
			shared = new OfflineInventory(loaded);
			OFFLINE.put(id, shared);
		}
		return shared;
	}

	/** The player came back online: the shared copy is no longer valid. */
	static void forgetOffline(UUID id) {
		OFFLINE.remove(id);
	}

	/**
	 * Drops the shared copy if {@code closing} was the last menu to watch it,
	 * so that the copy does not stay in memory once nobody looks at it.
	 */
	static void releaseIfUnused(MinecraftServer server, UUID id, InvseeMenu closing) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// During removed() the closing player's containerMenu may still be this menu, so it is
			// skipped explicitly.
			if (p.containerMenu == closing) continue;
			if (p.containerMenu instanceof InvseeMenu other && other.targets(id)) return;
		}
		OFFLINE.remove(id);
	}

	/**
	 * Writes the shared copy back into the target's {@code .dat} file,
	 * preserving the rest of the data (position, XP, effects…). Nothing is
	 * written if the player is online again or if the copy did not change.
	 */
	static void saveOffline(MinecraftServer server, UUID id, String name, OfflineInventory inv) {
		// While the target is online the live inventory holds the state, and the server writes the
		// file itself.
		if (server.getPlayerList().getPlayer(id) != null) return;
		if (!inv.dirty()) return; // nothing changed: the file stays untouched
		// Read again on each write, so position, XP and the rest stay as they are in the file now.
		Optional<CompoundTag> loaded = server.getPlayerList()
				.loadPlayerData(new NameAndId(id, name));
		if (loaded.isEmpty()) {
			ElveLio.LOGGER.warn("/invsee : fichier de {} introuvable, modification non enregistrée", name);
			return;
		}
		CompoundTag tag = loaded.get();
		ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING,
				server.registryAccess(), tag);
		// The equipment from the file is the base, so entries whose index is not below SAVED_SIZE
		// keep their saved value.
		EntityEquipment equipment = input
				.read("equipment", EntityEquipment.CODEC).orElseGet(EntityEquipment::new);

		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
				server.registryAccess());
		ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Inventory", ItemStackWithSlot.CODEC);
		// Main inventory: playerdata format, slot = index (hotbar 0-8).
		for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
			// Only occupied slots are listed, with their index as the slot number.
			if (!inv.getItem(i).isEmpty()) list.add(new ItemStackWithSlot(i, inv.getItem(i)));
		}
		for (var slot : Inventory.EQUIPMENT_SLOT_MAPPING.int2ObjectEntrySet()) {
			if (slot.getIntKey() < SAVED_SIZE)
				equipment.set(slot.getValue(), inv.getItem(slot.getIntKey()).copy());
		}
		if (!equipment.isEmpty()) output.store("equipment", EntityEquipment.CODEC, equipment);
		CompoundTag built = output.buildResult();
		// With every slot empty, buildResult has no Inventory key. An empty list is written so the
		// old items are cleared rather than kept.
		tag.put("Inventory", built.get("Inventory") != null ? built.get("Inventory") : new ListTag());
		// Empty equipment removes the key from the file instead of leaving the old gear.
		if (built.get("equipment") != null) tag.put("equipment", built.get("equipment"));
		else tag.remove("equipment");

		// The tag is now in the current format, so it is stamped with the current data version.
		NbtUtils.addCurrentDataVersion(tag);
		Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
		Path real = dir.resolve(id + ".dat");
		try {
			// First write of this copy: keep a dated backup of the file as
			// it was found.
			if (!inv.backedUp && Files.isRegularFile(real)) {
				String date = LocalDateTime.now().format(
						DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
				Files.copy(real, dir.resolve(id + ".dat_invsee_" + date),
						StandardCopyOption.REPLACE_EXISTING);
				inv.backedUp = true;
			}
			// Temporary file next to the target, then replacement, keeping
			// the old file as .dat_old.
			Path tmp = Files.createTempFile(dir, id + "-", ".dat");
			NbtIo.writeCompressed(tag, tmp);
			Util.safeReplaceFile(real, tmp, dir.resolve(id + ".dat_old"));
			// Only on success: after a failed write the copy stays dirty,
			// so the write is attempted again on the next modification.
			for (int i = 0; i < SAVED_SIZE; i++) inv.written[i] = inv.getItem(i).copy();
		} catch (Exception ex) {
			ElveLio.LOGGER.warn("/invsee : écriture de l'inventaire de {} échouée : {}",
					name, ex.getMessage());
		}
	}

	/**
	 * Loads a registered player's inventory from {@code playerdata/<uuid>.dat},
	 * in a container of {@link #SAVED_SIZE} slots (grid + equipment);
	 * {@code null} if the server has no data for that player.
	 */
	@Nullable
	static Container loadOffline(MinecraftServer server, UUID id, String name) {
		Optional<CompoundTag> tag = server.getPlayerList()
				.loadPlayerData(new NameAndId(id, name));
		if (tag.isEmpty()) return null;
		ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING,
				server.registryAccess(), tag.get());
		SimpleContainer saved = new SimpleContainer(SAVED_SIZE);
		for (ItemStackWithSlot entry : input.listOrEmpty("Inventory", ItemStackWithSlot.CODEC)) {
			// Only grid slots 0-35 are kept here. Equipment is read from its own key below.
			if (entry.isValidInContainer(Inventory.INVENTORY_SIZE))
				saved.setItem(entry.slot(), entry.stack());
		}
		// Equipment goes to the indices 36-40 of the shared copy, as
		// saveOffline() expects.
		input.read("equipment", EntityEquipment.CODEC).ifPresent(equipment -> {
			for (var slot : Inventory.EQUIPMENT_SLOT_MAPPING.int2ObjectEntrySet()) {
				if (slot.getIntKey() < SAVED_SIZE)
					saved.setItem(slot.getIntKey(), equipment.get(slot.getValue()));
			}
		});
		return saved;
	}

	//endregion
}
