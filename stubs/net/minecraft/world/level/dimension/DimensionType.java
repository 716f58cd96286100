// Plain stand-in for the game (net.minecraft.world.level.dimension.DimensionType), not the real thing.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The shape of a dimension: its height range and whether it has a ceiling. */
public record DimensionType(int minY, int height, boolean hasCeiling) {
    /** The game's values for its three dimensions; any other dimension is shaped like the overworld. */
    public static DimensionType of(ResourceKey<Level> dimension) {
        if (dimension.equals(Level.NETHER)) return new DimensionType(0, 256, true);
        if (dimension.equals(Level.END)) return new DimensionType(0, 256, false);
        return new DimensionType(-64, 384, false);
    }

    /** Where a dimension's files are, under the world folder. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path root) {
        if (dimension.equals(Level.OVERWORLD)) return root;
        if (dimension.equals(Level.NETHER)) return root.resolve("DIM-1");
        if (dimension.equals(Level.END)) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                .resolve(dimension.identifier().getPath());
    }
}
