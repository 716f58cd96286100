// Plain stand-in for the game (net.minecraft.world.level.block.state.properties.IntegerProperty), not the real thing.
package net.minecraft.world.level.block.state.properties;

public final class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    public int max() {
        return max;
    }
}
