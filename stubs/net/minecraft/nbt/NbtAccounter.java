// Plain stand-in for the game (net.minecraft.nbt.NbtAccounter), not the real thing.
package net.minecraft.nbt;

/** Size limit for reads; the stand-in only offers the unlimited one. */
public class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
