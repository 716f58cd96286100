// Plain stand-in for the game (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** Tells clients that one player's tab-list entry changed. */
public record ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) implements Packet<Object> {
    public enum Action {
        UPDATE_DISPLAY_NAME
    }
}
