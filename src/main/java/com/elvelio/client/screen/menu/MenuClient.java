/*
 * Wires the client side of the menu: a key that asks the server to open it, four favourite keys
 * that each send an action, and a receiver that opens MenuScreen with the data the server returns.
 * Key mappings are registered when the class loads; register hooks the receiver and the tick
 * handler and must run during client setup.
 */
package com.elvelio.client.screen.menu;

import com.mojang.blaze3d.platform.InputConstants;
import com.elvelio.menu.MenuFavorites;
import com.elvelio.menu.MenuNet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Touche « ouvrir le menu », raccourcis favoris et paquets du menu : le
 * serveur envoie la donnée du joueur, on ouvre l'écran dès réception.
 */
public final class MenuClient {

    private static final KeyMapping OPEN = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.elvelio.menu", InputConstants.Type.KEYBOARD, 13, KeyMapping.Category.MISC));

    // 4 raccourcis de commande, sans touche par défaut (à choisir dans
    // Options → Commandes).
    private static final KeyMapping[] FAVORITES = new KeyMapping[MenuFavorites.SLOTS];

    static {
        for (int i = 0; i < FAVORITES.length; i++) {
            // Key names are numbered from 1, matching the slot number sent on a press.
            FAVORITES[i] = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.elvelio.favorite" + (i + 1), InputConstants.Type.KEYBOARD,
                    InputConstants.UNKNOWN.getValue(), KeyMapping.Category.MISC));
        }
    }

    private MenuClient() {
    }

    public static void register() {
        // The handler defers the screen change with execute so that it runs on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(MenuNet.Data.TYPE,
                (payload, context) -> context.client().execute(
                        () -> context.client().setScreenAndShow(new MenuScreen(payload))));

        ClientTickEvents.END_CLIENT_TICK.register((Minecraft client) -> {
            // The while loop drains every press queued since the last tick; presses with no
            // player, or when the server cannot receive the packet, are dropped.
            while (OPEN.consumeClick()) {
                if (client.player != null && ClientPlayNetworking.canSend(MenuNet.Open.TYPE)) {
                    ClientPlayNetworking.send(new MenuNet.Open());
                }
            }
            for (int i = 0; i < FAVORITES.length; i++) {
                while (FAVORITES[i].consumeClick()) {
                    if (client.player != null && ClientPlayNetworking.canSend(MenuNet.Action.TYPE)) {
                        // Sends the 1-based slot number as text under the action name "fav".
                        ClientPlayNetworking.send(new MenuNet.Action("fav", Integer.toString(i + 1)));
                    }
                }
            }
        });
    }
}
