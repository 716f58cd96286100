// Plain stand-in for the game (net.minecraft.client.multiplayer.PlayerInfo), not the real thing.
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/** An entry of the player list: name and skin. */
public class PlayerInfo {
    private final String name;
    private final PlayerSkin skin;

    public PlayerInfo(String name) {
        this(name, DefaultPlayerSkin.getDefaultSkin());
    }

    public PlayerInfo(String name, PlayerSkin skin) {
        this.name = name;
        this.skin = skin;
    }

    public String getName() {
        return name;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
