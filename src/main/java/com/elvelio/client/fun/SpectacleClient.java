/*
 * Polls a three-key combination at the start of every client tick and sends a Spectacle.Start
 * packet on the first tick the combination is held, but only if the server has registered that
 * packet type. The static wasDown flag carries the previous tick's state, so holding the keys
 * sends once. While the keys stay held in game with no screen open, inventory clicks are drained
 * on every tick.
 */
package com.elvelio.client.fun;

import com.mojang.blaze3d.platform.InputConstants;
import com.elvelio.ElveLio;
import com.elvelio.fun.Spectacle;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client-side detection of the hidden combination and dispatch to the server. */
public final class SpectacleClient {
    /**
     * Whether the combination was held on the previous tick. It is updated before any early
     * return, so a release is noticed even with no player or with a screen open.
     */
    private static boolean wasDown;

    private SpectacleClient() {}

    public static void register() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // Three-key combination, all held at once.
            boolean pressed = InputConstants.isKeyDown(InputConstants.KEY_RCONTROL)
                    && InputConstants.isKeyDown(InputConstants.KEY_RSHIFT)
                    && InputConstants.isKeyDown(8);
            // Rising edge: true only on the first tick of a hold, so one press sends one packet
            // however long the keys stay down.
            boolean justPressed = pressed && !wasDown;
            wasDown = pressed;

            // Example: keys pressed while a screen is open return here, but wasDown is already
            // true, so closing the screen while still holding them does not fire.
            if (!pressed || client.player == null || client.gui.screen() != null) return;

            // Consume the inventory open triggered by 'E'.
            while (client.options.keyInventory.consumeClick()) {}

            if (justPressed) {
                // canSend reports whether the server announced that it accepts this packet type;
                // without it the detection is only logged.
                boolean serverHas = ClientPlayNetworking.canSend(Spectacle.Start.TYPE);
                ElveLio.LOGGER.info("[spectacle] combinaison détectée, envoi au serveur : {}",
                        serverHas ? "oui" : "non (serveur sans le spectacle)");
                if (serverHas) {
                    ClientPlayNetworking.send(new Spectacle.Start());
                }
            }
        });
    }
}
