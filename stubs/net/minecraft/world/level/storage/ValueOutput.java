// Plain stand-in for the game (net.minecraft.world.level.storage.ValueOutput), not the real thing.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

/** Where a block entity or an entity writes its saved values, by key. */
public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    <T> void store(String key, Codec<T> codec, T value);

    /** Stores the value, or nothing when it is null. */
    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

    /** A list under the key, filled by add; an empty list is not written. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
