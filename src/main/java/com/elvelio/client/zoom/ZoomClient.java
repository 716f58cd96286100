package com.elvelio.client.zoom;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Touche de zoom et facteur de grossissement.
 */
public final class ZoomClient {
    public static final float FACTOR = 4.0f;

    /**
     * The static initializer registers the key, so the empty register() only has to load the
     * class. 27 is the default key code, and players can rebind it.
     */
    private static final KeyMapping ZOOM = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.elvelio.zoom",
            InputConstants.Type.KEYBOARD,
            27,
            KeyMapping.Category.MISC
    ));

    private ZoomClient() {
    }

    // Appeler cette méthode suffit à charger la classe, donc à enregistrer la touche.
    public static void register() {
    }

    /**
     * Vrai tant que la touche est tenue et qu'aucun écran (inventaire, chat,
     * menu pause) n'est ouvert.
     */
    public static boolean active() {
        return ZOOM.isDown() && Minecraft.getInstance().gui.screen() == null;
    }
}
