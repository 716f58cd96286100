// Plain stand-in for the game (net.minecraft.world.level.storage.TagValueInput), not the real thing.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput that reads a CompoundTag, codec values decoded from NBT. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    /**
     * The registries argument is ignored, so codecs decode with plain NbtOps; the game decodes
     * with registry-aware ops built from it, so values naming registry entries may fail here.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.contains(key) ? Optional.ofNullable(tag.getStringOr(key, null)) : Optional.empty();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        Optional<T> result = codec.parse(NbtOps.INSTANCE, value).result();
        if (result.isEmpty()) reporter.report("cannot read " + key);
        return result;
    }

    @Override
    public <T> List<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> out = new ArrayList<>();
        if (!(tag.get(key) instanceof ListTag list)) return out;
        for (Tag element : list) {
            codec.parse(NbtOps.INSTANCE, element).result().ifPresentOrElse(
                    out::add, () -> reporter.report("cannot read an element of " + key));
        }
        return out;
    }
}
