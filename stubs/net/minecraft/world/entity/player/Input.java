// Plain stand-in for the game (net.minecraft.world.entity.player.Input), not the real thing.
package net.minecraft.world.entity.player;

/** The movement keys a client last reported. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
        boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
