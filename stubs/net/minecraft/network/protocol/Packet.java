// Plain stand-in for the game (net.minecraft.network.protocol.Packet), not the real thing.
package net.minecraft.network.protocol;

/** A game packet; T is the kind of listener that handles it. */
public interface Packet<T> {
}
