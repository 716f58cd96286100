package com.elvelio.tp;

import com.elvelio.util.Loc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Warmup before a teleport: the teleport fires {@value #WARMUP_TICKS} ticks after the request,
 * unless the player took damage within the last {@value #DAMAGE_COOLDOWN} ticks.
 *
 * <p>This layer uses a scheduled-tick model instead of a polling loop.
 * <code>request(player)</code> captures the destination once, then registers a {@code Pending}
 * whose {@code fireTick} is precomputed as {@code now + WARMUP_TICKS}. Each END_SERVER_TICK the
 * sweep checks the overworld game time: if it has reached a pending {@code fireTick}, the teleport
 * either fires (recording the /tpa back location) or is cancelled because of recent damage.</p>
 *
 * <p>Two events feed it:</p>
 * <ul>
 *  <li>AFTER_DAMAGE records {@code lastDamage.put(uuid, gameTime)} each time a player is hurt.</li>
 *  <li>DISCONNECT drops the player's pending warmup and {@code lastDamage} entry.</li>
 * </ul>
 */
public final class TeleportWarmup {

    // Amount of time (in ticks) required for a successful warmup.
    private static final long WARMUP_TICKS = 20L; // 1 sec
    // Ticks after taking damage during which a teleport is refused or cancelled.
    private static final long DAMAGE_COOLDOWN = 100L; // 5 sec

    /**
     * from is the position at request time. It becomes the back location only if the teleport
     * succeeds.
     */
    private record Pending(UUID id, Loc dest, Loc from, String label, long fireTick) {}
    private static final List<Pending> PENDING = new ArrayList<>();

    // last game-time (ticks) each player took damage — drives the warmup "hurt" cooldown
    private static final Map<UUID, Long> lastDamage = new HashMap<>();

    private TeleportWarmup() {}

    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseAmount, takenAmount, blocked) -> {
            if (entity instanceof ServerPlayer p) {
                lastDamage.put(p.getUUID(), p.level().getGameTime());
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            // Drops any pending warmup and the damage timestamp, so a reconnecting player starts
            // clean.
            PENDING.removeIf(pd -> pd.id.equals(id));
            lastDamage.remove(id);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PENDING.isEmpty()) return;
            long now = server.overworld().getGameTime();
            PENDING.removeIf(pd -> {
                // The entry is due once the game time reaches fireTick, at or after it.
                if (now < pd.fireTick) return false; // not yet due
                ServerPlayer player = server.getPlayerList().getPlayer(pd.id);
                if (player == null) return true; // logged off during warmup
                // Damage during the warmup cancels the teleport. Example: hurt at tick 1000 with
                // the teleport due at 1050 leaves 50 ticks of cooldown, so it is cancelled.
                if (hurtCooldownRemaining(pd.id, now) > 0) {
                    player.sendSystemMessage(Component.literal("Téléportation annulée — tu as reçu des dégâts.").withStyle(ChatFormatting.RED));
                    return true;
                }
                // warmup fired → teleport now and bank /back.
                if (pd.dest.teleport(player)) {
                    TeleportManager.setBack(pd.id, pd.from); 
                    player.sendSystemMessage(Component.literal("Téléporté au " + pd.label + ".").withStyle(ChatFormatting.GREEN));
                }
                // A due entry is always removed, whether it succeeded, failed or was cancelled.
                return true; 
            });
        });
    }

    /** Remaining ticks before `id` may teleport again, based on the last damage taken; 0 if ready. */
    private static long hurtCooldownRemaining(UUID id, long now) {
		Long dmg = lastDamage.get(id);
		// Example: hurt at tick 1000, now 1030, gives 100 − 30 = 70 ticks remaining.
		return dmg == null ? 0L : Math.max(0L, DAMAGE_COOLDOWN - (now - dmg));
	}

    /**
     * Schedules {@code player} to teleport to {@code dest} after a {@value #WARMUP_TICKS}-tick warmup.
     * Refused up front if the player was hurt too recently (no warmup is opened). On success a
     * pending entry is registered and fires from the END_SERVER_TICK sweep; damage taken during the
     * warmup cancels it.
     */
    public static boolean request(ServerPlayer player, Loc dest, String label) {
        UUID id = player.getUUID();
        long now = player.level().getGameTime();

        // Refuse early if the player is still within the hurt cooldown
        long left = hurtCooldownRemaining(id, now);
        if (left > 0) {
        player.sendSystemMessage(Component.literal(
        "Tu as reçu des dégâts — attends " + (left/20+1)
        + " s avant de te téléporter.").withStyle(ChatFormatting.RED));
        return false;
        }
        // Each player has at most one warmup at a time.
        PENDING.removeIf(pd -> pd.id.equals(id)); // Replace any existing warmup for this player.
        // The teleport fires 20 ticks after the request's game time.
        PENDING.add(new Pending(id, dest, Loc.of(player), label, now + WARMUP_TICKS));
        return true;
    }

}
