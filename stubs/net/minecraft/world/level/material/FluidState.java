// Plain stand-in for the game (net.minecraft.world.level.material.FluidState), not the real thing.
package net.minecraft.world.level.material;

/** The fluid in a block. The stand-in has no fluid blocks, so every block holds the empty fluid. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
