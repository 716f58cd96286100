package com.elvelio.client.elytra;

import com.elvelio.elytra.ElytraToggleNet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * En vol à l'élytre : relâcher puis appuyer de nouveau sur saut envoie
 * {@link ElytraToggleNet.Close} au serveur.
 */
public final class ElytraToggleClient {
    private static boolean jumpWasDown = false;
    /** Saut relâché au moins une fois depuis le début du vol. */
    private static boolean armed = false;

    private ElytraToggleClient() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ElytraToggleClient::tick);
    }

    private static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // With no player, all state resets.
        if (player == null) { jumpWasDown = false; armed = false; return; }
        boolean jumpDown = client.options.keyJump.isDown();
        if (!player.isFallFlying()) {
            // Resetting outside flight means a jump held at takeoff cannot close. It must be
            // released once in the air first.
            armed = false;
            jumpWasDown = jumpDown;
            return;
        }
        if (!jumpDown) {
            armed = true;
        } else if (armed && !jumpWasDown) {
            if (ClientPlayNetworking.canSend(ElytraToggleNet.Close.TYPE)) {
                ClientPlayNetworking.send(new ElytraToggleNet.Close());
            }
            // Disarming after sending means another Close needs another release.
            armed = false;
        }
        jumpWasDown = jumpDown;
    }
}
