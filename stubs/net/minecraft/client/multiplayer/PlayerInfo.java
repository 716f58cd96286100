// Plain stand-in for the game (net.minecraft.client.multiplayer.PlayerInfo), not the real thing.
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import org.jetbrains.annotations.Nullable;

/** An entry of the player list: its skin and the name the tab list shows (null: the profile name). */
public class PlayerInfo {
    private final PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();
    @Nullable
    private Component tabListDisplayName;

    public PlayerSkin getSkin() {
        return skin;
    }

    @Nullable
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(@Nullable Component tabListDisplayName) {
        this.tabListDisplayName = tabListDisplayName;
    }
}
