// Plain stand-in for the game (net.minecraft.server.players.NameAndId), not the real thing.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's uuid and name. */
public record NameAndId(UUID id, String name) {
}
