/*
 * Hooks Fabric server events that add to each player's counters in PlayerStore: joins and quits,
 * blocks broken, deaths, mobs killed, and per-tick horizontal distance and experience gained. The
 * two maps keep each online player's last position and xp total as baselines; disconnect clears
 * them, so a returning player's first tick only records new baselines. Calling register more than
 * once adds every listener again and counts each event twice.
 */
package com.elvelio.stats;

import com.elvelio.data.PlayerStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Accumulates player activity into {@link PlayerStore} while the server runs. */
public final class StatsTracker {
    private static final Map<UUID, double[]> lastPos = new HashMap<>();
    private static final Map<UUID, Integer> lastXp = new HashMap<>();

    private StatsTracker() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PlayerStore.markJoin(handler.player.getUUID(), handler.player.getName().getString());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            PlayerStore.markQuit(id);
            lastPos.remove(id);
            lastXp.remove(id);
        });

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, be) -> {
            if (player instanceof ServerPlayer sp) PlayerStore.get(sp.getUUID()).blocksMined++;
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // A player dying counts only as a death; a kill is credited only when the victim is
            // not a player and the damage source's causing entity is a server player.
            if (entity instanceof ServerPlayer dead) {
                PlayerStore.get(dead.getUUID()).deaths++;
            } else {
                Entity attacker = source.getEntity();
                if (attacker instanceof ServerPlayer killer) PlayerStore.get(killer.getUUID()).mobsKilled++;
            }
        });

        // Only xp gained *after* a baseline counts.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                UUID id = p.getUUID();
                PlayerStore.Entry stats = PlayerStore.get(id);

                double[] last = lastPos.get(id);
                double x = p.getX(), z = p.getZ();
                if (last == null) {
                    lastPos.put(id, new double[] { x, z });
                } else {
                    double dx = x - last[0], dz = z - last[1];
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // Only horizontal movement counts: moving from (0,0) to (3,4) adds 5, while a
                    // step of 10 or more adds nothing but still moves the baseline to the new
                    // spot.
                    if (dist < 10.0) stats.distanceTraveled += dist; // drop teleports / dimension jumps
                    last[0] = x;
                    last[1] = z;
                }

                Integer lastXpValue = lastXp.get(id);
                int cur = p.totalExperience;
                // Only rises count: 100 then 130 adds 30; 130 then 80 adds nothing and lowers the
                // baseline to 80.
                if (lastXpValue != null && cur > lastXpValue) stats.xpGained += cur - lastXpValue;
                if (lastXpValue == null || lastXpValue != cur) lastXp.put(id, cur);
            }
        });
    }
}
