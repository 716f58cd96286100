/*
 * Keeps every grave in one in-memory map keyed by dimension id and packed block position, and
 * mirrors that map to a file in the world folder. The map is filled when the server starts and
 * written back when it stops. Every add, every remove that finds an entry, every dirty mark and
 * every applied purge rewrites the whole file. Saving writes items and their slots as parallel
 * arrays; loading rebuilds a GraveData from each tag, using defaults for missing fields. The class
 * also lists a player's graves and counts or strips POG items held in graves.
 */
package com.elvelio.grave;

import com.elvelio.ElveLio;
import com.elvelio.pog.PogPurge;
import com.elvelio.util.SafeNbt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** Stockage des tombes en NBT. */
public final class GraveStore {
  /**
   * Keys come from key(); GraveExpiry, gravesOf and describe split the same strings back apart on
   * the first semicolon.
   */
  private static final Map<String, GraveData> GRAVES = new HashMap<>();
  /**
   * Null until the server has started, and save does nothing while it is null.
   */
  private static MinecraftServer server;

  private GraveStore() {}

  public static void register() {
    ServerLifecycleEvents.SERVER_STARTED.register(s -> {
      server = s;
      load();
    });
    ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
  }

  public static String key(ResourceKey<Level> dim, BlockPos pos) {
    return dim.identifier() + ";" + pos.asLong();
  }

  public static void add(ResourceKey<Level> dim, BlockPos pos, GraveData data) {
    GRAVES.put(key(dim, pos), data);
    save();
  }

  public static GraveData get(ResourceKey<Level> dim, BlockPos pos) {
    return GRAVES.get(key(dim, pos));
  }

  public static void remove(ResourceKey<Level> dim, BlockPos pos) {
    // Only a removal that actually found an entry triggers a write.
    if (GRAVES.remove(key(dim, pos)) != null) save();
  }

  /** Vue live pour la péremption : les tombes neuves gardent expireAt = -1 tant qu'aucun joueur n'approche */
  static Map<String, GraveData> all() {
    // The map itself is returned, not a copy, so a caller that removes entries while iterating
    // must copy it first.
    return GRAVES;
  }

  static void markDirty() {
    save();
  }

  /** Positions des tombes possédées, lisibles par le joueur. */
  public static List<String> gravesOf(UUID owner) {
    List<String> out = new ArrayList<>();
    for (var e : GRAVES.entrySet()) {
      // The owner argument must be non-null, because equals is called on it.
      if (!owner.equals(e.getValue().owner)) continue;
      String[] parts = e.getKey().split(";", 2);
      if (parts.length != 2) continue;
      try {
        BlockPos pos = BlockPos.of(Long.parseLong(parts[1]));
        // Only the minecraft: prefix is stripped, so other namespaces stay visible.
        String dim = parts[0].replace("minecraft:", "");
        out.add(pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " (" + dim + ")");
      } catch (NumberFormatException ignored) {
      }
    }
    return out;
  }

  // slots est parallèle à items : on le recale à chaque retrait
  public static int purgePog(boolean apply, List<String> lines) {
    // Counts POG in every grave. With apply false nothing is changed, and lines only receives the
    // counts.
    int total = 0;
    boolean changed = false;
    for (var e : GRAVES.entrySet()) {
      GraveData g = e.getValue();
      int n = 0;
      // Walking backwards keeps lower indices valid after remove(i).
      for (int i = g.items.size() - 1; i >= 0; i--) {
        ItemStack stack = g.items.get(i);
        int k = PogPurge.count(stack);
        if (k == 0) continue;
        n += k;
        if (!apply) continue;
        // Copie les listes avant de les modifier
        g.items = new ArrayList<>(g.items);
        if (g.slots != null) g.slots = new ArrayList<>(g.slots);
        ItemStack kept = PogPurge.clean(stack, new int[1]);
        if (kept.isEmpty()) {
          g.items.remove(i);
          // The same index is removed from slots, so the two lists stay aligned.
          if (g.slots != null && i < g.slots.size()) g.slots.remove(i);
        } else g.items.set(i, kept);
        changed = true;
      }
      if (n > 0) {
        total += n;
        // Only graves that held POG get a line.
        lines.add("• Tombe de " + PogPurge.nameOf(g.owner) + " en " + describe(e.getKey()) + " : " + n + " POG");
      }
    }
    if (changed) save();
    return total;
  }

  private static String describe(String key) {
    String[] parts = key.split(";", 2);
    if (parts.length != 2) return key;
    try {
      BlockPos pos = BlockPos.of(Long.parseLong(parts[1]));
      return pos.getX() + " " + pos.getY() + " " + pos.getZ()
          + " (" + parts[0].replace("minecraft:", "") + ")";
    } catch (NumberFormatException ignored) {
      return key;
    }
  }

  /**
   * A malformed UUID is replaced by a fixed fallback, so the grave still loads.
   */
  private static UUID parseUuid(String s) {
    try {
      return UUID.fromString(s);
    } catch (IllegalArgumentException e) {
      return new UUID(0L, 0L);
    }
  }

  private static Path file() {
    return server.getWorldPath(LevelResource.ROOT).resolve("elvelio_graves.dat");
  }

  private static RegistryOps<Tag> ops() {
    // Registry-aware ops let the item codec encode and decode components that refer to registries.
    return server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
  }

  private static void save() {
    if (server == null) return;
    ListTag list = new ListTag();
    for (var e : GRAVES.entrySet()) {
      GraveData g = e.getValue();
      CompoundTag tag = new CompoundTag();
      tag.putString("key", e.getKey());
      tag.putString("owner", g.owner.toString());
      tag.putInt("xp", g.xp);
      // expireAt and name are written only when set, so the load defaults (-1 and an empty string)
      // bring back the unset state.
      if (g.expireAt >= 0) tag.putLong("expire", g.expireAt);
      if (g.name != null) tag.putString("name", g.name);
      if (g.hologram != null) tag.putString("holo", g.hologram.toString());
      ListTag items = new ListTag();
      List<Integer> slots = new ArrayList<>();
      for (int i = 0; i < g.items.size(); i++) {
        ItemStack stack = g.items.get(i);
        if (stack == null || stack.isEmpty()) continue;
        int slot = g.slots != null && i < g.slots.size() ? g.slots.get(i) : -1;
        // The slot is recorded only when the stack encodes, so each saved item and its slot share
        // an index.
        ItemStack.CODEC.encodeStart(ops(), stack).result().ifPresent(t -> {
          items.add(t);
          slots.add(slot);
        });
      }
      tag.put("items", items);
      tag.putIntArray("slots", slots.stream().mapToInt(Integer::intValue).toArray());
      list.add(tag);
    }
    CompoundTag root = new CompoundTag();
    root.put("graves", list);
    try {
      SafeNbt.write(root, file());
    } catch (IOException ex) {
      ElveLio.LOGGER.warn("Sauvegarde des tombes échouée : {}", ex.getMessage());
    }
  }

  private static void load() {
    // Cleared first, so a load starts from an empty map.
    GRAVES.clear();
    Path path = file();
    try {
      CompoundTag root = SafeNbt.read(path);
      // A null root leaves the store empty.
      if (root == null) return;
      ListTag list = root.getListOrEmpty("graves");
      for (int i = 0; i < list.size(); i++) {
        CompoundTag tag = list.getCompoundOrEmpty(i);
        String k = tag.getStringOr("key", "");
        // An entry without a key cannot be addressed and is dropped.
        if (k.isEmpty()) continue;
        UUID owner = parseUuid(tag.getStringOr("owner", ""));
        int xp = tag.getIntOr("xp", 0);
        List<ItemStack> items = new ArrayList<>();
        ListTag itemsTag = tag.getListOrEmpty("items");
        for (int j = 0; j < itemsTag.size(); j++) {
          ItemStack.CODEC.parse(ops(), itemsTag.get(j)).result().ifPresent(items::add);
        }
        GraveData data = new GraveData(owner, xp, items);
        // With no slots array, slots stays null and restoreItems puts every item into the first
        // free place.
        tag.getIntArray("slots").ifPresent(arr -> {
          List<Integer> slots = new ArrayList<>(arr.length);
          for (int s : arr) slots.add(s);
          data.slots = slots;
        });
        // Sans date d'expiration, le compte à rebours démarrera au prochain passage d'un joueur
        data.expireAt = tag.getLongOr("expire", -1L);
        String name = tag.getStringOr("name", "");
        // An empty name maps back to null, so showRemaining reads the name from the hologram.
        data.name = name.isEmpty() ? null : name;
        String holo = tag.getStringOr("holo", "");
        if (!holo.isEmpty()) data.hologram = parseUuid(holo);
        GRAVES.put(k, data);
      }
    } catch (RuntimeException ex) {
      // A runtime error ends the load but keeps the graves already put in the map.
      ElveLio.LOGGER.warn("Chargement des tombes échoué : {}", ex.getMessage());
    }
  }
}
