// Plain stand-in for the game (net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
