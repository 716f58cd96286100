/*
 * Runs the login-phase version handshake on the server. When a login query starts, it sends an
 * empty packet on the shared channel. The receiver then compares the client's reply with the
 * versions installed on the server. If anything is missing or differs, it disconnects the client
 * with a clickable download link. The synchronizer holds the login open until the check finishes,
 * so a client cannot finish joining before it is judged.
 */
package com.elvelio.versioncheck;

import io.netty.buffer.Unpooled;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Côté SERVEUR : demande les versions des mods requis et refuse les clients incompatibles. */
public final class ServerVersionCheck {

    private ServerVersionCheck() {
    }

    public static void register() {
        // 1) Envoie la requête de version au début de la phase de login.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) ->
                sender.sendPacket(VersionCheck.CHANNEL, new FriendlyByteBuf(Unpooled.buffer())));

        // 2) Reçoit la réponse : mods manquants ou versions différentes → déconnexion avec message.
        ServerLoginNetworking.registerGlobalReceiver(VersionCheck.CHANNEL,
                (server, handler, understood, buf, synchronizer, responseSender) -> {
                    // Registering this future before any check makes the login wait; completing it
                    // at the end releases the login whether or not the client was disconnected.
                    CompletableFuture<Void> done = new CompletableFuture<>();
                    synchronizer.waitFor(done); // le login attend la fin de la vérification

                    // orElseThrow requires the main mod to be loaded on the server; its version is
                    // reported as the one needed when the client lacks the channel.
                    String xetraxRequired = FabricLoader.getInstance().getModContainer("elvelio")
                            .orElseThrow()
                            .getMetadata().getVersion().getFriendlyString();

                    // understood is false when the client did not answer on this channel, so buf
                    // carries no versions and is not read.
                    if (!understood) {
                        // Le client ne connaît pas le canal : le mod n'est pas installé.
                        handler.disconnect(Component.literal(
                                        "[ElveLio] Mod requis manquant (version " + xetraxRequired + ").\n")
                                .append(downloadLink()));
                    } else {
                        StringBuilder problems = new StringBuilder();
                        for (String id : VersionCheck.REQUIRED_MOD_IDS) {
                            // Every entry is read even when the server later skips that mod, which
                            // keeps the buffer position aligned with the client's list order.
                            String clientVersion = buf.readUtf(); // dans l'ordre REQUIRED_MOD_IDS
                            String required = FabricLoader.getInstance().getModContainer(id)
                                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                                    .orElse(null);
                            if (required == null) continue; // absent côté serveur : pas de vérification
                            if (clientVersion.isEmpty()) {
                                problems.append("- ").append(id).append(" manquant (requis ").append(required)
                                        .append(")\n");
                            } else if (!clientVersion.equals(required)) {
                                problems.append("- ").append(id).append(" version ").append(clientVersion)
                                        .append(" (requis ").append(required).append(")\n");
                            }
                        }
                        // A reply with no problems leaves the connection open, and the login goes
                        // on once done completes.
                        if (!problems.isEmpty()) {
                            handler.disconnect(Component.literal(
                                            "[ElveLio] Mods manquants ou mauvaises versions :\n"
                                                    + problems)
                                    .append(downloadLink()));
                        }
                    }
                    done.complete(null);
                });
    }

    /**
     * Shows the URL as underlined aqua text that opens the same address when clicked; URI.create
     * throws if the constant is not a valid URI.
     */
    private static MutableComponent downloadLink() {
        return Component.literal(VersionCheck.DOWNLOAD_URL)
                .withStyle(s -> s
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(VersionCheck.DOWNLOAD_URL)))
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true));
    }
}
