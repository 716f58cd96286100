package com.elvelio.death;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.elvelio.ElveLio;
import com.elvelio.data.PlayerStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Journal des morts : lieu, cause (message de mort) et position de la tombe,
 * s'il y en avait une.
 *
 * Fichier JSON lisible dans le dossier du serveur.
 */
public final class DeathLog {

    /**
     * Only the 50 most recent deaths are kept.
     */
    private static final int KEEP = 50;
    private static final String FILE = "elvelio_deaths.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Position de tombe notée avant l'enregistrement de la mort. */
    private static final Map<UUID, BlockPos> PENDING_GRAVE = new HashMap<>();
    /** Message de mort noté avant l'enregistrement de la mort. */
    private static final Map<UUID, Component> PENDING_MESSAGE = new HashMap<>();

    private static JsonArray entries = new JsonArray();

    private DeathLog() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(DeathLog::load);
        // Enregistre chaque mort de joueur, une fois la mort survenue.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) record(player);
        });
    }

    /** Note la position de la tombe du joueur pour sa prochaine entrée. */
    public static void noteGrave(UUID player, BlockPos pos) {
        PENDING_GRAVE.put(player, pos);
    }

    /** Mémorise le message de mort à utiliser pour la prochaine entrée. */
    public static void noteMessage(UUID player, Component message) {
        PENDING_MESSAGE.put(player, message);
    }

    private static void record(ServerPlayer player) {
        var server = player.level().getServer();
        // With no server, nothing is logged, and pending notes stay for the next death.
        if (server == null) return;

        // Message mémorisé s'il y en a un ; à défaut, celui du tracker de combat.
        var message = PENDING_MESSAGE.remove(player.getUUID());
        if (message == null) message = player.getCombatTracker().getDeathMessage();
        var pos = player.blockPosition();
        var dim = player.level().dimension().identifier();

        var e = new JsonObject();
        e.addProperty("t", System.currentTimeMillis());
        e.addProperty("name", player.getGameProfile().name());
        e.addProperty("uuid", player.getStringUUID());
        e.addProperty("dim", dim.toString());
        e.addProperty("x", pos.getX());
        e.addProperty("y", pos.getY());
        e.addProperty("z", pos.getZ());
        e.addProperty("text", message.getString());
        // Forme JSON du message, mise en forme comprise.
        var regs = server.registryAccess();
        // If encoding fails, "message" is left out. The plain "text" field is always written.
        ComponentSerialization.CODEC.encodeStart(
                        regs.createSerializationContext(JsonOps.INSTANCE), message)
                .result().ifPresent(json -> e.add("message", json));

        var grave = PENDING_GRAVE.remove(player.getUUID());
        if (grave != null) {
            var g = new JsonObject();
            g.addProperty("x", grave.getX());
            g.addProperty("y", grave.getY());
            g.addProperty("z", grave.getZ());
            e.add("grave", g);
        }

        // Stores the death count from PlayerStore as it stands when this handler runs.
        e.addProperty("deaths", PlayerStore.get(player.getUUID()).deaths);
        entries.add(e);
        while (entries.size() > KEEP) entries.remove(0);
        // Rewrites the whole file on every death.
        write(server);
    }

    private static Path file(MinecraftServer server) {
        // Lives in the server directory, unlike PlayerStore, which writes to the world folder.
        return server.getServerDirectory().resolve(FILE);
    }

    private static void load(MinecraftServer server) {
        entries = new JsonArray();
        var path = file(server);
        if (!Files.isRegularFile(path)) return;
        try {
            var root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // A root that is not an array is ignored. The empty list then replaces the file on the
            // next write.
            if (root.isJsonArray()) entries = root.getAsJsonArray();
        } catch (Exception ex) {
            // Un journal illisible ne bloque pas le démarrage.
            ElveLio.LOGGER.warn("{} illisible, on repart d'une liste vide : {}", FILE, ex.getMessage());
        }
    }

    /** Écriture atomique : un crash en plein milieu ne laisse pas un fichier vide. */
    private static void write(MinecraftServer server) {
        var path = file(server);
        try {
            var tmp = path.resolveSibling(FILE + ".tmp");
            Files.writeString(tmp, GSON.toJson(entries), StandardCharsets.UTF_8);
            // If the file system cannot move atomically, the move throws. The error is logged and
            // the previous file stays unchanged.
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ex) {
            ElveLio.LOGGER.warn("Écriture de {} échouée : {}", FILE, ex.getMessage());
        }
    }
}
