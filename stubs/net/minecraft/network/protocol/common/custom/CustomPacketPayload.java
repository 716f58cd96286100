// Plain stand-in for the game (net.minecraft.network.protocol.common.custom.CustomPacketPayload), not the real thing.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod payload; its type names its channel. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
