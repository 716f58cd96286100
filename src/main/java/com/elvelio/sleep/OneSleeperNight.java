package com.elvelio.sleep;

import com.elvelio.ElveLio;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Permet de {@linkplain GameRules#PLAYERS_SLEEPING_PERCENTAGE dormir à un seul joueur}
 * pour sauter la nuit : la règle est mise à 0 au démarrage du serveur.
 */
public final class OneSleeperNight {

    // Valeur imposée à playersSleepingPercentage : un seul joueur couché suffit.
    private static final int REQUIRED_PERCENTAGE = 0;

    private OneSleeperNight() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED
                .register(server -> {
                    GameRules rules = server.getGameRules();
                    // An existing value of 0 is left alone, so nothing is written or logged.
                    if (rules.get(GameRules.PLAYERS_SLEEPING_PERCENTAGE) == REQUIRED_PERCENTAGE) return;

                    // This runs on every server start, so a value changed during play is put back
                    // to 0 at the next start.
                    rules.set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, REQUIRED_PERCENTAGE, server);
                    ElveLio.LOGGER.info("Sommeil : un seul joueur suffit (playersSleepingPercentage = {}).",
                            REQUIRED_PERCENTAGE);
                });
    }
}
