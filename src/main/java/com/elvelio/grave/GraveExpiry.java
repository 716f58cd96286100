/*
 * Runs once every 20 server ticks while any grave is stored. Each pass walks a copy of the store's
 * entries and decodes each key back into a dimension and a block position. A grave's countdown
 * starts the first time a living, non-spectator player stands in its chunk: expireAt becomes the
 * overworld game time plus the lifetime, and the store is saved. Once the grave's block and
 * entities are loaded, an expired grave is removed along with its hologram and head; otherwise its
 * hologram text is refreshed with the minutes left. GraveLogic calls isExpired and expire when a
 * grave is right-clicked.
 */
package com.elvelio.grave;

import java.util.ArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** Péremption : le compte à rebours d'une tombe démarre quand un joueur entre dans son chunk ;
    elle disparaît après 30 min de temps monde et son hologramme affiche les minutes restantes. */
public final class GraveExpiry {
  /** Durée de vie, en ticks (temps monde — insensible à /time) */
  public static final long LIFETIME_TICKS = 30L * 60L * 20L;

  /**
   * A tick count divisible by 20 comes once in twenty ticks, so checks run about once per second.
   */
  private static final int CHECK_INTERVAL = 20;

  private GraveExpiry() {}

  static void register() {
    ServerTickEvents.END_SERVER_TICK.register(server -> {
      // With an empty store the pass is skipped before anything else is read.
      if (server.getTickCount() % CHECK_INTERVAL != 0 || GraveStore.all().isEmpty()) return;
      check(server);
    });
  }

  /**
   * Every grave is measured against the overworld clock, so expireAt values share one timeline
   * whatever dimension the grave is in.
   */
  private static long now(MinecraftServer server) {
    return server.overworld().getGameTime();
  }

  static boolean isExpired(MinecraftServer server, GraveData g) {
    // A grave whose countdown never started (expireAt -1) never counts as expired.
    return g.expireAt >= 0 && now(server) >= g.expireAt;
  }

  private static void check(MinecraftServer server) {
    long now = now(server);
    boolean dirty = false;
    // The entry set is copied because expire removes entries from the same HashMap during the
    // loop, which would otherwise throw ConcurrentModificationException.
    for (var e : new ArrayList<>(GraveStore.all().entrySet())) {
      // Keys look like "dimension-id;packed-long", as built by GraveStore.key; the limit of 2
      // keeps any later semicolon inside the second part.
      String[] parts = e.getKey().split(";", 2);
      if (parts.length != 2) continue;
      ServerLevel level;
      BlockPos pos;
      // A bad identifier or number skips only this entry instead of aborting the whole pass.
      try {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, Identifier.parse(parts[0]));
        level = server.getLevel(dim);
        pos = BlockPos.of(Long.parseLong(parts[1]));
      } catch (RuntimeException ex) {
        continue;
      }
      // Graves in a dimension the server doesn't have stay stored and untouched.
      if (level == null) continue;
      GraveData g = e.getValue();

      // Starting the countdown runs before the load check, so a player in the chunk is enough to
      // start it.
      if (g.expireAt < 0) {
        if (!playerInChunk(level, pos)) continue;
        // Example: at game time 100000 the grave expires at 136000, which is 36000 ticks or 30
        // minutes later.
        g.expireAt = now + LIFETIME_TICKS;
        dirty = true;
      }

      // Removal and hologram updates wait until both the block and the chunk's entities are
      // loaded, so the hologram can actually be found and discarded.
      if (!level.isLoaded(pos) || !level.areEntitiesLoaded(ChunkPos.pack(pos))) continue;
      if (now >= g.expireAt) {
        expire(level, pos, g);
        continue;
      }
      showRemaining(level, g, g.expireAt - now);
    }
    // A single save covers every countdown started in this pass.
    if (dirty) GraveStore.markDirty();
  }

  /** Un joueur vivant, hors spectateur, se trouve-t-il dans le chunk de la tombe ? */
  private static boolean playerInChunk(ServerLevel level, BlockPos pos) {
    // blockToSectionCoord shifts right by 4, so block x = -1 falls in chunk -1, not in chunk 0.
    int cx = SectionPos.blockToSectionCoord(pos.getX());
    int cz = SectionPos.blockToSectionCoord(pos.getZ());
    for (ServerPlayer p : level.players()) {
      if (p.isAlive() && !p.isSpectator()
          && SectionPos.blockToSectionCoord(p.getBlockX()) == cx
          && SectionPos.blockToSectionCoord(p.getBlockZ()) == cz) return true;
    }
    return false;
  }

  private static void showRemaining(ServerLevel level, GraveData g, long ticksLeft) {
    // Without a loaded TextDisplay for the stored UUID, there is nothing to update.
    if (g.hologram == null || !(level.getEntity(g.hologram) instanceof Display.TextDisplay td)) return;
    // An unnamed grave takes its name once from the hologram's current text, so later refreshes
    // rebuild the suffix from that bare name.
    if (g.name == null) {
      g.name = td.getText().getString();
      GraveStore.markDirty();
    }
    // Rounds up: from 1 to 1200 ticks left shows 1 min, and 1201 shows 2 min.
    long minutes = (ticksLeft + 20 * 60 - 1) / (20 * 60);
    Component text = Component.literal(g.name).withStyle(ChatFormatting.RED)
        .append(Component.literal(" · " + minutes + " min").withStyle(ChatFormatting.GRAY));
    // The text is set only when it differs, so most passes leave the entity untouched.
    if (!text.equals(td.getText())) td.setText(text);
  }

  static void expire(ServerLevel level, BlockPos pos, GraveData g) {
    // The store entry goes first, then the hologram if it is loaded, then the block.
    GraveStore.remove(level.dimension(), pos);
    if (g.hologram != null) {
      Entity holo = level.getEntity(g.hologram);
      if (holo != null) holo.discard();
    }
    // Only a player head is removed, so a block that has since replaced it stays.
    if (level.getBlockState(pos).is(Blocks.PLAYER_HEAD)) {
      level.removeBlock(pos, false);
    }
  }
}
