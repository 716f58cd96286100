// Plain stand-in for the game (net.minecraft.world.item.component.CustomData), not the real thing.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

/** Free-form data kept on a stack, as a compound tag. */
public final class CustomData {
    public static final Codec<CustomData> CODEC = Codec.of(data -> NbtOps.INSTANCE.toPlain(data.tag),
            plain -> new CustomData((CompoundTag) NbtOps.INSTANCE.fromPlain(plain)));
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
