package com.elvelio.client.screen.bedrock;

import com.elvelio.ElveLio;
import com.elvelio.bedrockcreative.BedrockCreativeNet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

/** Réglage client de l'inventaire créatif Bedrock, stocké dans un
 * fichier {@code .properties} du dossier de configuration. */
public final class BedrockCreativeClient {

    private static final String KEY = "bedrock_creative";
    private static boolean enabled = true;

    private BedrockCreativeClient() {
    }

    /** Vrai si l'inventaire créatif doit être remplacé par celui de type
     *  Bedrock : option activée et canal d'ouverture accepté par le
     *  serveur. */
    public static boolean shouldReplace() {
        // Needs both the option and a server that accepts the Open payload. Without that, the
        // vanilla creative screen stays.
        return enabled && ClientPlayNetworking.canSend(BedrockCreativeNet.Open.TYPE);
    }

    /** Lit le fichier de réglages, ou le crée avec la valeur par défaut
     *  s'il n'existe pas. Une erreur de lecture garde le réglage par
     *  défaut. */
    public static void loadConfig() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("elvelio-client.properties");
        Properties properties = new Properties();
        try {
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    properties.load(in);
                }
                // A missing key counts as true. Any value other than "true" in any letter case
                // turns the option off.
                enabled = Boolean.parseBoolean(properties.getProperty(KEY, "true"));
            } else {
                // The file is written only when absent, so existing edits are never overwritten.
                Files.writeString(file, "# Inventaire créatif façon Bedrock (false = créatif vanilla)\n"
                        + KEY + "=true\n");
            }
        } catch (IOException e) {
            // On error, enabled keeps its current value. A failed write of a missing file is
            // logged the same way.
            ElveLio.LOGGER.warn("Config client illisible, réglages par défaut", e);
        }
    }
}
