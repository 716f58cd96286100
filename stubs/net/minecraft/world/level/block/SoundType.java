// Plain stand-in for the game (net.minecraft.world.level.block.SoundType), not the real thing.
package net.minecraft.world.level.block;

/** The sounds of a block (sounds do nothing here). */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType METAL = new SoundType();

    private SoundType() {
    }
}
