package com.elvelio.versioncheck;

import net.minecraft.resources.Identifier;

/**
 * Constantes partagées (utilisées côté client et côté serveur) : canal de la requête
 * de version pendant le login et liste des mods requis.
 * Tout client se connectant doit avoir chaque mod ci-dessous, dans la même version que le serveur.
 */
public final class VersionCheck {

    /** Canal de négociation de version pendant le login (serveur→client). */
    public static final Identifier CHANNEL =
            Identifier.fromNamespaceAndPath("elvelio", "version_check");

    /** Lien de téléchargement affiché en cas de version incompatible. */
    public static final String DOWNLOAD_URL = "http://mods.example/mod/";

    /** Mods requis. Ordre = ordre d'échange. */
    public static final String[] REQUIRED_MOD_IDS = new String[]{
            "elvelio",
            "fabric-api",
            "cloth-config",
            "immersive_aircraft",
    };

    /**
     * Constants only, never instantiated. Client and server must share the same REQUIRED_MOD_IDS
     * order and length, since the reply is decoded slot by slot.
     */
    private VersionCheck() {
    }
}
