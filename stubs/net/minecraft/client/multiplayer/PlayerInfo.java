// Plain stand-in for the game (net.minecraft.client.multiplayer.PlayerInfo), not the real thing.
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/** An entry of the player list; only its skin is asked for. */
public class PlayerInfo {
    private final PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();

    public PlayerSkin getSkin() {
        return skin;
    }
}
