// Plain stand-in for the game (net.minecraft.nbt.NbtUtils), not the real thing.
package net.minecraft.nbt;

public class NbtUtils {
    /** Data version the stand-in stamps on tags it writes. */
    public static final int DATA_VERSION = 1;

    private NbtUtils() {
    }

    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }
}
