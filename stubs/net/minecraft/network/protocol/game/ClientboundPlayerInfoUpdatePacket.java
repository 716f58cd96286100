// Plain stand-in for the game (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** Tells clients that one player's tab-list entry changed; it carries the tab name the player has when it is built. */
public record ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player, @Nullable Component displayName)
        implements Packet<Object> {
    public enum Action {
        UPDATE_DISPLAY_NAME
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(action, player, player.getTabListDisplayName());
    }
}
