// Plain stand-in for the game (net.minecraft.world.InteractionResult), not the real thing.
package net.minecraft.world;

/** What an interaction did: SUCCESS uses up the action, PASS lets the next handler try, FAIL stops it. */
public enum InteractionResult {
    SUCCESS,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
