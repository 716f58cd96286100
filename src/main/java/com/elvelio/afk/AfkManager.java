package com.elvelio.afk;

import com.elvelio.ElveLio;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Mode AFK : s'annule si le joueur bouge, puis le déconnecte à l'échéance.
 */
public final class AfkManager {

    /** Durée maximale autorisée (24 h). */
    public static final int MAX_MINUTES = 1440;

    /** Distance (en blocs) déclenchant l'annulation AFK. */
    private static final double MOVE_THRESHOLD = 0.5;
    /** Délai de tolérance après /afk : absorbe les micro-mouvements d'ancrage. */
    private static final long GRACE_MS = 1000L;

    /** Une session AFK, ancrée à la position du joueur. */
    private static final class Session {
        /**
         * These are wall-clock times from System.currentTimeMillis, so a system clock jump moves
         * both the grace window and the deadline.
         */
        final long startMillis;
        final long endMillis;
        /**
         * This starts at the clamped minutes, which equals minutesUntil(endMillis) at creation, so
         * nothing is redrawn until a full minute passes.
         */
        int lastShown;
        double x;
        double y;
        double z;
        ResourceKey<Level> dimension;

        Session(ServerPlayer player, long startMillis, long endMillis, int lastShown) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.lastShown = lastShown;
            anchor(player);
        }

        void anchor(ServerPlayer player) {
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
            this.dimension = player.level().dimension();
        }

        boolean moved(ServerPlayer player) {
            // A dimension change cancels regardless of distance. Distances are compared squared
            // against 0.25 to avoid a square root.
            return player.level().dimension() != dimension
                    || player.distanceToSqr(x, y, z) > MOVE_THRESHOLD * MOVE_THRESHOLD;
        }
    }

    /**
     * This map is not synchronized. Every shown access comes from server events.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private AfkManager() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AfkManager::tick);
        ServerLifecycleEvents.SERVER_STARTED
                .register(AfkManager::writeBotFile);
        // À la déconnexion, on retire la session du joueur.
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> {
                    // The file is only rewritten when the leaving player was actually AFK.
                    if (SESSIONS.remove(handler.player.getUUID()) != null) {
                        writeBotFile(server);
                    }
                });
    }

    /** Vrai si le joueur est en AFK. */
    public static boolean isAfk(UUID id) {
        return SESSIONS.containsKey(id);
    }

    /** Rafraîchit l'affichage TAB et le fichier des bots quand l'état AFK change. */
    private static void changed(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server, both the TAB refresh and the file write are skipped.
        if (server == null) {
            return;
        }
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player));
        writeBotFile(server);
    }

    /**
     * Écrit la liste des joueurs en AFK dans `elvelio_afk.json` (dossier serveur).
     */
    private static void writeBotFile(MinecraftServer server) {
        StringBuilder json = new StringBuilder("[");
        for (UUID id : SESSIONS.keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                // The builder starts as "[" with length 1, so a comma is added only before the
                // second and later names. Two players give ["A","B"] and none gives [].
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append('"').append(p.getGameProfile().name()).append('"');
            }
        }
        json.append(']');
        try {
            // The whole file is replaced each time. A failed write is only logged and leaves the
            // sessions untouched.
            Files.writeString(server.getServerDirectory().resolve("elvelio_afk.json"), json);
        } catch (IOException ex) {
            ElveLio.LOGGER.warn("Écriture de elvelio_afk.json échouée : {}", ex.getMessage());
        }
    }

    public static void start(ServerPlayer player, int minutes) {
        // Zero or negative input becomes 1 minute, and anything above 1440 becomes 1440.
        int clamped = Math.clamp(minutes, 1, MAX_MINUTES);
        long now = System.currentTimeMillis();
        boolean wasAfk =
                SESSIONS.put(player.getUUID(), new Session(player, now, now + clamped * 60_000L, clamped)) != null;
        show(player, clamped);
        if (!wasAfk) {
            changed(player); // entre en AFK : rafraîchir le TAB
        }
    }

    public static void cancel(ServerPlayer player) {
        if (SESSIONS.remove(player.getUUID()) != null) {
            actionBar(player, Component.literal("AFK annulé").withStyle(ChatFormatting.GREEN));
            changed(player); // sort d'AFK : rafraîchir le TAB
        }
    }

    /** Minutes restantes (arrondi au supérieur), ou -1 si non AFK. */
    public static int minutesLeft(UUID id) {
        Session s = SESSIONS.get(id);
        return s == null ? -1 : minutesUntil(s.endMillis);
    }

    private static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            Session s = e.getValue();

            if (player == null) {
                // This drops the session without rewriting the file.
                it.remove(); // joueur hors-ligne : élimine
                continue;
            }

            // L'ancrage se (ré)arme pendant la grâce après /afk (annule les
            // micro-mouvements), puis toute distance > seuil annule l'AFK.
            if (now - s.startMillis < GRACE_MS) {
                s.anchor(player);
            } else if (s.moved(player)) {
                it.remove();
                actionBar(player, Component.literal("AFK annulé : tu as bougé").withStyle(ChatFormatting.GREEN));
                changed(player);
                continue;
            }

            // Movement is checked first, so a player moving at the deadline is un-AFKed rather
            // than kicked.
            if (now >= s.endMillis) { // écoulé : déconnexion
                it.remove();
                // Once the session is removed here, the disconnect handler finds nothing and skips
                // its own write.
                writeBotFile(server); // retirer tout de suite des joueurs affichés
                player.connection.disconnect(Component.literal("Déconnecté (AFK)"));
                continue;
            }

            int left = minutesUntil(s.endMillis);
            // In a 5-minute session this shows 5 until 60 s have elapsed, then 4.
            if (left != s.lastShown) { // minute suivante atteinte
                s.lastShown = left;
                show(player, left);
            }
        }
    }

    /** Minutes restantes arrondies au supérieur (1 min dès la dernière seconde). */
    private static int minutesUntil(long endMillis) {
        // This rounds up. With 1 ms left, (1 + 59,999) / 60,000 = 1. Past the deadline the result
        // clamps to 0.
        return (int) Math.max(0, (endMillis - System.currentTimeMillis() + 59_999L) / 60_000L);
    }

    private static void show(ServerPlayer player, int minutes) {
        // The text turns red in the last minute.
        actionBar(player, Component.literal("AFK : déconnexion dans " + minutes + " min")
                .withStyle(minutes <= 1 ? ChatFormatting.RED : ChatFormatting.YELLOW));
    }

    private static void actionBar(ServerPlayer player, Component text) {
        player.sendSystemMessage(text, true); // true = overlay (action bar)
    }
}
