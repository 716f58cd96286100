// Plain stand-in for the game (net.minecraft.world.level.storage.TagValueOutput), not the real thing.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;
import org.jetbrains.annotations.Nullable;

/** A ValueOutput that writes into a CompoundTag, codec values encoded as NBT. */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag = new CompoundTag();
    private final Map<String, ListTag> lists = new LinkedHashMap<>();

    private TagValueOutput(ProblemReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * The registries argument is ignored, so codecs encode with plain NbtOps; the game encodes
     * with registry-aware ops built from it, so values naming registry entries may fail here.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresentOrElse(
                encoded -> tag.put(key, encoded), () -> reporter.report("cannot store " + key));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = lists.computeIfAbsent(key, k -> new ListTag());
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresentOrElse(
                        list::add, () -> reporter.report("cannot add to " + key));
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    /** The tag written so far (lists that stayed empty are left out). */
    public CompoundTag buildResult() {
        CompoundTag result = tag.copy();
        lists.forEach((key, list) -> {
            if (!list.isEmpty()) result.put(key, list.copy());
        });
        return result;
    }
}
