package com.elvelio.commands;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Trouve le conteneur le plus proche qui contient un item, répond dans le chat
 * et, si le client a le mod, lui envoie la position du conteneur.
 */
public final class SearchCommand {
    static final int DEFAULT_RADIUS = 64;
    static final int MAX_RADIUS = 128;

    private SearchCommand() {
    }

    /** Position du conteneur trouvé, envoyée au client. */
    public record Ping(BlockPos pos) implements CustomPacketPayload {
        public static final Type<Ping> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "search_ping"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Ping> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Ping::pos, Ping::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void registerNet() {
        // Registering the clientbound type is what lets canSend and send accept Ping.
        PayloadTypeRegistry.clientboundPlay().register(Ping.TYPE, Ping.CODEC);
    }

    /**
     * Cherche le conteneur le plus proche contenant {@code item}. Renvoie 1 si
     * un conteneur a été trouvé, 0 sinon.
     */
    static int run(CommandSourceStack src, Item item, int radius) {
        ServerPlayer p = src.getPlayer();
        if (p == null) return 0;
        ServerLevel level = p.level();
        Vec3 eye = p.position();
        // bestSqr starts at the squared radius, so it serves as both the search limit and the best
        // distance so far. Each container that holds the item shrinks it.
        double bestSqr = (double) radius * radius;
        BlockPos best = null;
        long bestCount = 0;
        String bestName = null;
        // Les chunks déjà chargés du rayon seulement, comme FindCommand.
        int cx0 = ((int) Math.floor(eye.x) - radius) >> 4;
        int cx1 = ((int) Math.floor(eye.x) + radius) >> 4;
        int cz0 = ((int) Math.floor(eye.z) - radius) >> 4;
        int cz1 = ((int) Math.floor(eye.z) + radius) >> 4;
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof Container c)) continue;
                    double d = Vec3.atCenterOf(be.getBlockPos()).distanceToSqr(eye);
                    if (d > bestSqr) continue; // pas la peine de compter s'il ne peut pas battre le meilleur
                    long n = FindCommand.countIn(c, item);
                    if (n > 0) {
                        // Only d > bestSqr is skipped, so a later container at exactly the same
                        // distance replaces the earlier one.
                        bestSqr = d;
                        best = be.getBlockPos();
                        bestCount = n;
                        bestName = be.getBlockState().getBlock().getName().getString();
                    }
                }
            }
        }
        String name = new ItemStack(item).getHoverName().getString();
        if (best == null) {
            src.sendSuccess(() -> Component.literal("Aucun coffre avec « " + name + " » à moins de "
                    + radius + " blocs.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        // Le ping ne part que si le client sait le recevoir ; la réponse texte part quoi qu'il arrive.
        if (ServerPlayNetworking.canSend(p, Ping.TYPE)) {
            ServerPlayNetworking.send(p, new Ping(best));
        }
        // bestSqr now holds the squared distance of the chosen container.
        long dist = Math.round(Math.sqrt(bestSqr));
        // Copied into effectively final locals so the lambda below can capture them.
        long count = bestCount;
        String where = bestName;
        src.sendSuccess(() -> Component.literal(name + " : " + where + " à " + dist
                        + " blocs (" + String.format("%,d", count) + "×)").withStyle(ChatFormatting.WHITE),
                false);
        return 1;
    }

}
