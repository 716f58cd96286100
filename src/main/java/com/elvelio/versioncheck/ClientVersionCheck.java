/*
 * Answers the server's login-phase version query by writing one UTF string per entry of the
 * required-mod list, in list order. Each string holds the locally installed version, or an empty
 * string when that mod is absent.
 */
package com.elvelio.versioncheck;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;

/** Côté CLIENT : répond aux demandes de version avec les versions des mods requis installés. */
public final class ClientVersionCheck {

    private ClientVersionCheck() {
    }

    public static void register() {
        ClientLoginNetworking.registerGlobalReceiver(VersionCheck.CHANNEL, (client, handler, buf, listenerAdder) -> {
            FriendlyByteBuf response = new FriendlyByteBuf(Unpooled.buffer());
            // The order must match the server's loop, which reads entries by position with no ids;
            // if the second mod is missing, the second string is empty.
            for (String id : VersionCheck.REQUIRED_MOD_IDS) {
                String version = FabricLoader.getInstance().getModContainer(id)
                        .map(c -> c.getMetadata().getVersion().getFriendlyString())
                        .orElse("");
                response.writeUtf(version); // "" = non installé
            }
            return CompletableFuture.completedFuture(response);
        });
    }
}
