package com.elvelio.sorter;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Networking for a sorter's routes.
 *
 * <p><b>Sync.</b> Routes are server state; the server sends a sorter's full route snapshot to
 * players within {@link #BROADCAST_DISTANCE_SQR} of it.
 *
 * <p><b>Requests.</b> Clients can ask for a fresh snapshot of a nearby sorter, and remove single
 * routes of the sorter whose menu they have open.
 */
public final class SorterNet {
	private SorterNet() {
	}

	/**
	 * One route: an item id and the position its items are sent to.
	 */
	public record Entry(Identifier item, BlockPos pos) {
		public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC = StreamCodec.composite(
				Identifier.STREAM_CODEC, Entry::item,
				BlockPos.STREAM_CODEC, Entry::pos,
				Entry::new);
	}

	/** The rest route travels as {@code fallback}. */
	public record Links(BlockPos sorter, List<Entry> entries, Optional<BlockPos> fallback)
			implements CustomPacketPayload {
		/**
		 * These identifiers name the channels and must match on both sides.
		 */
		public static final Type<Links> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "sorter_links"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Links> CODEC = StreamCodec.composite(
				BlockPos.STREAM_CODEC, Links::sorter,
				Entry.CODEC.apply(ByteBufCodecs.list()), Links::entries,
				ByteBufCodecs.optional(BlockPos.STREAM_CODEC), Links::fallback,
				Links::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public record Request(BlockPos sorter) implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "sorter_request"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.composite(
				BlockPos.STREAM_CODEC, Request::sorter, Request::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Deletes one route of the sorter the player has open. {@code Optional.empty()} removes the
	 * rest route. Acting only through the open menu keeps a forged packet from editing some
	 * other sorter in the world.
	 */
	public record Remove(BlockPos sorter, Optional<Identifier> item) implements CustomPacketPayload {
		public static final Type<Remove> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "sorter_remove"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Remove> CODEC = StreamCodec.composite(
				BlockPos.STREAM_CODEC, Remove::sorter,
				ByteBufCodecs.optional(Identifier.STREAM_CODEC), Remove::item,
				Remove::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Players within this squared distance of a sorter receive its route updates. */
	private static final double BROADCAST_DISTANCE_SQR = 32.0 * 32.0;
	/** Farthest squared distance from which a player may request a sorter's routes. */
	private static final double REQUEST_DISTANCE_SQR = 16.0 * 16.0;

	public static void register() {
		// Links travels from server to client; Request and Remove travel from client to server.
		PayloadTypeRegistry.clientboundPlay().register(Links.TYPE, Links.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Request.TYPE, Request.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Remove.TYPE, Remove.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Request.TYPE,
				(payload, context) -> request(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Remove.TYPE,
				(payload, context) -> remove(context.player(), payload));
	}

	/** Sends {@code player} that sorter's current routes. */
	public static void send(ServerPlayer player, SorterBlockEntity sorter) {
		// Clients that have not registered this channel are skipped rather than sent a payload
		// they cannot read.
		if (ServerPlayNetworking.canSend(player, Links.TYPE)) {
			ServerPlayNetworking.send(player, sorter.snapshot());
		}
	}

	/** Sends the sorter's current routes to every player near it. */
	public static void broadcast(SorterBlockEntity sorter) {
		if (!(sorter.getLevel() instanceof ServerLevel level)) {
			return;
		}
		BlockPos pos = sorter.getBlockPos();
		for (ServerPlayer player : level.players()) {
			// Measured to the block's center against 32.0 * 32.0 = 1024, the squared distance.
			if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
					<= BROADCAST_DISTANCE_SQR) {
				send(player, sorter);
			}
		}
	}

	private static void request(ServerPlayer player, Request payload) {
		BlockPos pos = payload.sorter();
		// Distance is checked first, and isLoaded precedes getBlockEntity so a request never loads
		// a chunk. With the 16-block limit, a player 16.5 blocks from the center gets nothing.
		if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > REQUEST_DISTANCE_SQR
				|| !player.level().isLoaded(pos)
				|| !(player.level().getBlockEntity(pos) instanceof SorterBlockEntity sorter)) {
			return;
		}
		send(player, sorter);
	}

	private static void remove(ServerPlayer player, Remove payload) {
		// Only the sorter of the menu the player has open can be edited. That menu's sorter may be
		// null, and the position in the packet must match it.
		if (!(player.containerMenu instanceof SorterMenu menu)
				|| menu.sorter() == null
				|| !menu.sorter().getBlockPos().equals(payload.sorter())) {
			return;
		}
		SorterBlockEntity sorter = menu.sorter();
		// An empty item means the rest route, matching how Links carries it as fallback.
		if (payload.item().isEmpty()) {
			sorter.clearFallback();
			return;
		}
		// An unknown item id gives an empty Optional, and the packet is ignored.
		Optional<Item> item = BuiltInRegistries.ITEM.getOptional(payload.item().get());
		item.ifPresent(value -> sorter.unassign(List.of(value)));
	}
}
