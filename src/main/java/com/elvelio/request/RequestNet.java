package com.elvelio.request;

import com.elvelio.tp.TeleportManager;
import com.elvelio.trade.TradeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the on-screen request notification: the timed Accept/Decline popup. The
 * generic mechanism lives here — {@link #prompt} shows it to a player (replacing any current one) and
 * {@link #clear} drops it. Afterward the client's buttons answer back, and {@link #answer} <b>dispatches
 * the choice to whatever the prompt was for</b> (a /tpa or /trade request), so the popup is not tied to
 * one action. Per-player display only.
 */
public final class RequestNet {
	private RequestNet() {}

	/** What is currently shown to each player, so a late answer can be routed to the right handler. */
	private record Shown(String kind, String from) {}

	/**
	 * Keyed by player UUID. An entry stays until it is replaced, cleared, forgotten, or dropped by
	 * disconnect.
	 */
	private static final Map<UUID, Shown> SHOWN = new HashMap<>();

	public static void forget(UUID id) {
		SHOWN.remove(id);
	}

	/** A prompt comes here FROM the server: kind ("tpa"/"tpahere"/"trade"), from display, seconds left. */
	public record Prompt(String kind, String from, int seconds) implements CustomPacketPayload {
		public static final Type<Prompt> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "request_prompt"));
		/**
		 * Encoding fails when kind exceeds 16 characters or from exceeds 32, so a longer display
		 * name cannot be sent.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Prompt> CODEC = StreamCodec.composite(
				ByteBufCodecs.stringUtf8(16), Prompt::kind,
				ByteBufCodecs.stringUtf8(32), Prompt::from,
				ByteBufCodecs.VAR_INT, Prompt::seconds,
				Prompt::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** The player's choice, sent FROM the client (true = Accept). */
	public record Answer(boolean accept) implements CustomPacketPayload {
		public static final Type<Answer> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "request_answer"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Answer> CODEC = StreamCodec.composite(
				ByteBufCodecs.BOOL, Answer::accept, Answer::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public static void register() {
		PayloadTypeRegistry.clientboundPlay().register(Prompt.TYPE, Prompt.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Answer.TYPE, Answer.CODEC);
		// An answer from a player with nothing shown is ignored in answer().
		ServerPlayNetworking.registerGlobalReceiver(Answer.TYPE, (payload, context) ->
				answer(context.player(), payload.accept()));
		// Drop the tracked prompt when the player leaves.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> forget(handler.player.getUUID()));
	}

	/** Shows a request popup to {@code to}, replacing any current one. Only sent if they have the mod. */
	public static void prompt(ServerPlayer to, String kind, String from, int seconds) {
		// Recorded even when the packet cannot be sent, so shownKind and shownFrom still report
		// the request for players without the mod.
		SHOWN.put(to.getUUID(), new Shown(kind, from));
		if (ServerPlayNetworking.canSend(to, Prompt.TYPE)) {
			ServerPlayNetworking.send(to, new Prompt(kind, from, seconds));
		}
	}

	/** Hides the popup and forgets the prompt. */
	public static void clear(ServerPlayer to) {
		Shown was = SHOWN.remove(to.getUUID());
		if (was != null && ServerPlayNetworking.canSend(to, Prompt.TYPE)) {
			// An empty kind and from with zero seconds is the signal that hides the client popup.
			ServerPlayNetworking.send(to, new Prompt("", "", 0));
		}
	}

	/** Clears by uuid, resolving the player first; an offline player's prompt is just forgotten. */
	public static void clear(MinecraftServer server, UUID to) {
		// With no server there is no player to notify, so the entry is only dropped.
		if (server == null) {
			SHOWN.remove(to);
			return;
		}
		ServerPlayer player = server.getPlayerList().getPlayer(to);
		if (player != null) {
			clear(player);
		} else {
			SHOWN.remove(to);
		}
	}

	/** What kind of request is currently shown to {@code to} ("" if none). */
	public static String shownKind(UUID to) {
		Shown shown = SHOWN.get(to);
		return shown == null ? "" : shown.kind();
	}

	/** The from-display name currently shown to {@code to} ("" if none). */
	public static String shownFrom(UUID to) {
		Shown shown = SHOWN.get(to);
		return shown == null ? "" : shown.from();
	}

	/** Routes the player's Accept/Decline to the handler for whatever request is currently shown. */
	public static void answer(ServerPlayer player, boolean accept) {
		Shown shown = SHOWN.get(player.getUUID());
		if (shown == null) {
			return;
		}
		// For tpa, tpahere and trade, this method leaves the SHOWN entry in place and hands the
		// choice to the matching manager.
		switch (shown.kind()) {
			case "tpa", "tpahere" -> {
				if (accept) {
					TeleportManager.accept(player);
				} else {
					TeleportManager.deny(player);
				}
			}
			case "trade" -> {
				if (accept) {
					TradeManager.accept(player);
				} else {
					TradeManager.deny(player);
				}
			}
			// An unknown kind has no handler, so the entry is discarded rather than left to catch
			// later answers.
			default -> forget(player.getUUID());
		}
	}
}
