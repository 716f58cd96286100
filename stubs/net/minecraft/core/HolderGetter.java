// Plain stand-in for the game (net.minecraft.core.HolderGetter), not the real thing.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    HolderSet.Named<T> getOrThrow(TagKey<T> tag);
}
