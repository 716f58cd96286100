// Plain stand-in for the game (net.minecraft.util.RandomSource), not the real thing.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /**
     * Seeds from System.nanoTime() alone, where the game also mixes a unique counter into the
     * seed.
     */
    static RandomSource create() {
        return create(System.nanoTime());
    }

    /** Stand-in: a source backed by java.util.Random. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
        };
    }
}
