// Plain stand-in for the game (net.minecraft.world.level.block.SoundType), not the real thing.
package net.minecraft.world.level.block;

/** The sounds of a block, by name only (sounds do nothing here). */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
