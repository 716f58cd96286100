// Plain stand-in for the game (net.minecraft.core.Registry), not the real thing.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry is a map from id to value, kept in registration order. */
public class Registry<T> implements Iterable<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    /** defaultId: the entry getValue/getKey answer for unknown ids or values (null for none). */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // Only duplicate ids are refused here, and nothing is ever frozen, so registering works at
        // any time, while the game's registries reject new entries once frozen.
        if (registry.byId.containsKey(key.identifier())) {
            throw new IllegalStateException("Duplicate registration: " + key);
        }
        Holder.Reference<V> holder = new Holder.Reference<>(key, value);
        registry.byId.put(key.identifier(), holder);
        registry.byValue.put(value, holder);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : new Holder.Direct<>(value);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.identifier()));
    }

    @Override
    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return new HolderSet.Named<>(this, tag);
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
