// Plain stand-in for the game (net.minecraft.client.player.AbstractClientPlayer), not the real thing.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** A player as a client sees it. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
