// Plain stand-in for the game's authlib (com.mojang.authlib.GameProfile), not the real thing.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}
