package com.elvelio.client.sorter;

import com.elvelio.sorter.SorterNet;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * État client des sacs trieurs : le dernier snapshot reçu du serveur.
 */
public final class SorterClient {
    /**
     * Written only on the client thread by the receiver below, and stays null until the first
     * snapshot arrives.
     */
    private static SorterNet.Links current;

    private SorterClient() {
    }

    /** Dernier snapshot reçu, ou {@code null} si rien n'a encore été reçu. */
    public static SorterNet.Links current() {
        return current;
    }

    public static void register() {
        // Le paquet arrive hors du thread client : on y rebascule avant de
        // remplacer la référence.
        ClientPlayNetworking.registerGlobalReceiver(SorterNet.Links.TYPE,
                (payload, context) -> context.client().execute(() -> current = payload));
    }
}
