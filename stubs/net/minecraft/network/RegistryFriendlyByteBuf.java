// Plain stand-in for the game (net.minecraft.network.RegistryFriendlyByteBuf), not the real thing.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
