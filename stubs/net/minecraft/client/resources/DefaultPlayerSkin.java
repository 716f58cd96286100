// Plain stand-in for the game (net.minecraft.client.resources.DefaultPlayerSkin), not the real thing.
package net.minecraft.client.resources;

import net.minecraft.world.entity.player.PlayerSkin;

/** The skin players get when theirs is unknown. */
public class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin();

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }
}
