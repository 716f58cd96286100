package com.elvelio.tp;

import com.elvelio.request.RequestNet;
import com.elvelio.util.Loc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Teleport requests & accepts. A pending request expires after {@value #TIMEOUT_MS} ms.
 * Also remembers each player's last location ({@code /tpa back}).
 *
 * A periodic END_SERVER_TICK sweep (registered in register()) removes expired requests.
 */
public final class TeleportManager {

	/** A pending /tpa (the sender wants to come to the target) or /tpahere (the sender wants target to come). */
	private record Pending(UUID requester, long deadline, boolean here) {}

	/** Requests expire after this many ms (30 sec). */
	private static final long TIMEOUT_MS = 30_000L;

	/**
	 * Keyed by the target's UUID, so each target has at most one pending request. A newer request
	 * replaces the older one, whoever sent it.
	 */
	private static final Map<UUID, Pending> PENDING = new HashMap<>();
	/**
	 * The back location is held in memory only, and consumeBack removes it, so each back location
	 * can be used once.
	 */
	private static final Map<UUID, Loc> BACK = new HashMap<>();
	/** Last /tpa back time per player, for the cooldown. */
	private static final Map<UUID, Long> BACK_USED = new HashMap<>();
	/** Minimum delay (ms) between two /tpa back uses per player (5 min). */
	private static final long BACK_COOLDOWN_MS = 5L * 60_000L;

	private TeleportManager() {}

	/** Registers the periodic sweep that prunes expired requests. */
	public static void register() {
		// Iterate PENDING each END_SERVER_TICK and drop entries past their deadline,
		// syncing RequestNet as we go.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Skips the clock read and the iteration when nothing is pending.
			if (PENDING.isEmpty()) {
				return;
			}
			long now = System.currentTimeMillis();
			Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<UUID, Pending> e = it.next();
				// A request lasts until strictly past its deadline. Removing through the iterator
				// avoids a ConcurrentModificationException.
				if (e.getValue().deadline < now) {
					it.remove();
					RequestNet.clear(server, e.getKey());
				}
			}
		});
	}

	public static void setBack(UUID id, Loc loc) {
		BACK.put(id, loc);
	}

	public static Loc consumeBack(UUID id) {
		return BACK.remove(id);
	}

	public static boolean hasBack(UUID id) {
		return BACK.containsKey(id);
	}

	/** Remaining {@code /tpa back} cooldown for {@code id}, in ms (0 = ready). */
	public static long backCooldownRemainingMs(UUID id) {
		Long last = BACK_USED.get(id);
		if (last == null) {
			return 0L;
		}
		// Example: last used 2 min ago gives 300000 − 120000 = 180000 ms. At 5 min or more this is
		// clamped to 0.
		return Math.max(0L, BACK_COOLDOWN_MS - (System.currentTimeMillis() - last));
	}

	/** Marks a fresh /tpa back use for the cooldown. */
	public static void markBackUsed(UUID id) {
		BACK_USED.put(id, System.currentTimeMillis());
	}

	/**
	 * Creates a request: {@code from} wants to reach {@code to} (or, with {@code here},
	 * wants {@code to} to reach them). Notifies both players.
	 */
	public static void request(ServerPlayer from, ServerPlayer to, boolean here) {
		// This compares references, so it catches only the same player object.
		if (from == to) {
			msg(from, "Tu ne peux pas te téléporter à toi-même.", ChatFormatting.RED);
			return;
		}
		PENDING.put(to.getUUID(), new Pending(from.getUUID(), System.currentTimeMillis() + TIMEOUT_MS, here));
		msg(from, "Demande de téléportation envoyée à " + to.getName().getString() + ".", ChatFormatting.GREEN);
		msg(to, from.getName().getString() + (here ? " veut que tu te téléportes vers lui." : " veut se téléporter vers toi.")
			+ " /tpaccept ou /tpdeny (" + (TIMEOUT_MS / 1000) + "s).", ChatFormatting.AQUA);
		// Prompt card on the recipient's HUD.
		RequestNet.prompt(to, here ? "tpahere" : "tpa", from.getName().getString(), (int) (TIMEOUT_MS / 1000));
	}

	/** The target accepts the pending request. */
	public static void accept(ServerPlayer target) {
		// The request is removed and the HUD prompt cleared even when nothing is pending, so the
		// prompt never outlives its request.
		Pending p = PENDING.remove(target.getUUID());
		RequestNet.clear(target);
		if (p == null) {
			msg(target, "Aucune demande de téléportation en attente.", ChatFormatting.RED);
			return;
		}
		// If the requester has gone offline, the request is still consumed and no teleport starts.
		ServerPlayer requester = target.level().getServer().getPlayerList().getPlayer(p.requester);
		if (requester == null) {
			msg(target, "Le joueur n'est plus connecté.", ChatFormatting.RED);
			return;
		}
		msg(target, "Tu as accepté la téléportation de " + requester.getName().getString() + ".", ChatFormatting.GREEN);
		// /tpa            → requester teleports to target : send requester → target.
		// /tpahere        → target teleports to requester : send target → requester.
		// Route the mover through the warmup (delay + cancel on damage). The destination is captured
		// now. The /tpa back location is recorded later, at the moment the warmup actually fires.
		if (p.here()) {
			// With /tpahere the target is the one who moves, to the requester's current location.
			TeleportWarmup.request(target, Loc.of(requester), "joueur " + requester.getName().getString());
		} else {
			TeleportWarmup.request(requester, Loc.of(target), "joueur " + target.getName().getString());
		}
	}

	/** The target refuses the pending request. */
	public static void deny(ServerPlayer target) {
		// A denied request is consumed the same way as an accepted one.
		Pending p = PENDING.remove(target.getUUID());
		RequestNet.clear(target);
		if (p == null) {
			msg(target, "Aucune demande de téléportation en attente.", ChatFormatting.RED);
			return;
		}
		msg(target, "Demande refusée.", ChatFormatting.YELLOW);
		ServerPlayer requester = target.level().getServer().getPlayerList().getPlayer(p.requester);
		if (requester != null) {
			msg(requester, target.getName().getString() + " a refusé ta téléportation.", ChatFormatting.RED);
		}
	}

	private static void msg(ServerPlayer p, String text, ChatFormatting color) {
		p.sendSystemMessage(Component.literal(text).withStyle(color));
	}
}
