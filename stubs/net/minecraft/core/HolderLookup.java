// Plain stand-in for the game (net.minecraft.core.HolderLookup), not the real thing.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** Finds registries by key; here every provider reads the one set of registries in BuiltInRegistries. */
    interface Provider {
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }

        @SuppressWarnings("unchecked")
        default <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.ofNullable((RegistryLookup<T>) BuiltInRegistries.registry((ResourceKey) key));
        }

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return new RegistryOps<>(ops, this);
        }
    }
}
