/*
 * Carries conversion logs from server to client. register declares Log as a clientbound payload
 * with its codec, and send wraps a list of FuelLog entries in a Log and sends it only to players
 * whose client accepts that payload type.
 */
package com.elvelio.duplicator;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Réseau du Duplicatron : le registre des conversions de soutes voyage du
 * serveur vers les clients ayant le mod.
 */
public final class DuplicatorNet {

    private DuplicatorNet() {
    }

    public record Log(List<FuelLog> entries) implements CustomPacketPayload {
        public static final Type<Log> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "duplicator_fuel_log"));
        /**
         * The list codec is bounded by DuplicatorBlockEntity.MAX_FUEL_LOG, so a Log holding more
         * entries than that cannot be encoded or decoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Log> CODEC =
                StreamCodec.composite(
                        FuelLog.STREAM_CODEC.apply(ByteBufCodecs.list(DuplicatorBlockEntity.MAX_FUEL_LOG)), Log::entries,
                        Log::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Log.TYPE, Log.CODEC);
    }

    /** Pousse le registre à un joueur s'il a le mod (no-op sinon). */
    static void send(ServerPlayer player, List<FuelLog> entries) {
        if (ServerPlayNetworking.canSend(player, Log.TYPE)) {
            // List.copyOf gives the payload an unmodifiable list, and it rejects null entries.
            ServerPlayNetworking.send(player, new Log(List.copyOf(entries)));
        }
    }
}
