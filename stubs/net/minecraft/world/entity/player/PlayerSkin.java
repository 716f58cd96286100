// Plain stand-in for the game (net.minecraft.world.entity.player.PlayerSkin), not the real thing.
package net.minecraft.world.entity.player;

public class PlayerSkin {
}
