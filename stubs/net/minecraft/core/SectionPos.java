// Plain stand-in for the game (net.minecraft.core.SectionPos), not the real thing.
package net.minecraft.core;

public class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }
}
