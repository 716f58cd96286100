// Plain stand-in for the game (net.minecraft.world.level.storage.LevelResource), not the real thing.
package net.minecraft.world.level.storage;

/** A place in the world folder, by its relative path ("." for the folder itself). */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
