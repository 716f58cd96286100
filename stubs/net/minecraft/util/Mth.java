// Plain stand-in for the game (net.minecraft.util.Mth), not the real thing.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
