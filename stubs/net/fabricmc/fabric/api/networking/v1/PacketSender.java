// Plain stand-in for Fabric (net.fabricmc.fabric.api.networking.v1.PacketSender), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Sends raw packets to the other side of a connection (used by the login phase). */
@FunctionalInterface
public interface PacketSender {
    void sendPacket(Identifier channel, FriendlyByteBuf buf);
}
