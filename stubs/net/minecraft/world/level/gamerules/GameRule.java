// Plain stand-in for the game (net.minecraft.world.level.gamerules.GameRule), not the real thing.
package net.minecraft.world.level.gamerules;

/** A named game rule with its default value. */
public final class GameRule<T> {
    private final String id;
    private final T defaultValue;

    GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
