/*
 * Carries the rename dialog for elevator groups between server and client. register declares an
 * Open payload going to the client and a Rename payload coming back, and sends Rename to the
 * rename handler. open sends the block position with its current name, and the client answers with
 * Rename. rename checks reach, chunk loading and block type, then names the whole horizontal group
 * through ElevatorNames.
 */
package com.elvelio.elevator;

import com.elvelio.registry.ModBlocks;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Réseau du dialogue de renommage d'un groupe d'élévateurs.
 */
public final class ElevatorNet {
    /** Distance maximale (au carré) entre le joueur et le bloc renommé. */
    private static final double MAX_DISTANCE_SQR = 10 * 10;

    private ElevatorNet() {}

    public static void register() {
        // Both payload types are registered here, before open can call canSend or send on Open.
        PayloadTypeRegistry.clientboundPlay().register(Open.TYPE, Open.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Rename.TYPE, Rename.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Rename.TYPE,
                (payload, context) -> rename(context.player(), payload));
    }

    /** Envoie l'ouverture du dialogue si le client sait la recevoir ; sinon renvoie false. */
    public static boolean open(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // canSend is false when the client has not announced the Open channel, so the caller gets
        // false and can react.
        if (!ServerPlayNetworking.canSend(player, Open.TYPE)) {
            return false;
        }
        ServerPlayNetworking.send(player, new Open(pos, ElevatorNames.get(level, pos)));
        return true;
    }

    private static void rename(ServerPlayer player, Rename payload) {
        ServerLevel level = player.level();
        BlockPos pos = payload.pos();
        // Distance is measured to the block centre: at exactly 10 blocks it passes (100 > 100 is
        // false), at 10.1 it fails. isLoaded is checked before getBlockState, so an unloaded
        // position is never read.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > MAX_DISTANCE_SQR
                || !level.isLoaded(pos) || !level.getBlockState(pos).is(ModBlocks.ELEVATOR)) {
            // A rejected request is dropped without any reply to the client.
            return;
        }
        // clean strips control characters and §, then cuts to MAX_LENGTH. An empty result removes
        // the names of the whole group.
        ElevatorNames.setAll(level, ElevatorNames.group(level, pos), ElevatorNames.clean(payload.name()));
    }

    /** Serveur → client : ouvre le dialogue, préremplit avec le nom actuel. */
    public record Open(BlockPos pos, String name) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Open> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("elvelio", "elevator_open"));
        /**
         * The name is limited to MAX_LENGTH * 4, that is 96, on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Open::pos,
                ByteBufCodecs.stringUtf8(ElevatorNames.MAX_LENGTH * 4), Open::name,
                Open::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → serveur : nouveau nom pour le groupe du bloc visé. */
    public record Rename(BlockPos pos, String name) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Rename> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("elvelio", "elevator_rename"));
        /**
         * The incoming string is bounded at 96 on decode, but rename still cuts it to 24 with
         * clean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Rename> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Rename::pos,
                ByteBufCodecs.stringUtf8(ElevatorNames.MAX_LENGTH * 4), Rename::name,
                Rename::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
