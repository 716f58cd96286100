// Plain stand-in for the game (net.minecraft.world.level.block.state.properties.Property), not the real thing.
package net.minecraft.world.level.block.state.properties;

/** A named block state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
