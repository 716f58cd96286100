// Plain stand-in for the game (net.minecraft.world.level.storage.ValueInput), not the real thing.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;

/** Where a block entity or an entity reads its saved values, by key. */
public interface ValueInput {
    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    String getStringOr(String key, String fallback);

    Optional<String> getString(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    /** The list under the key, each element read by the codec (those that fail are left out). */
    <T> List<T> listOrEmpty(String key, Codec<T> codec);
}
