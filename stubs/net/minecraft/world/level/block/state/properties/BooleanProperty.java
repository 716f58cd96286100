// Plain stand-in for the game (net.minecraft.world.level.block.state.properties.BooleanProperty), not the real thing.
package net.minecraft.world.level.block.state.properties;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
