// Plain stand-in for the game (net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timings in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
