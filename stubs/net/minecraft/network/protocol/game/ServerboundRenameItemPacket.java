// Plain stand-in for the game (net.minecraft.network.protocol.game.ServerboundRenameItemPacket), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The name typed in the anvil's name field. */
public record ServerboundRenameItemPacket(String name) implements Packet<Object> {
}
