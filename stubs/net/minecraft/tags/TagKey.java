// Plain stand-in for the game (net.minecraft.tags.TagKey), not the real thing.
package net.minecraft.tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A tag id; the stand-in keeps the tag's members on it (its own blocks' tags, and the data's block tag files). */
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> KNOWN = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final Identifier location;
    private final Set<T> members = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    /** The same id always gives the same tag, so its members are shared. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return (TagKey<T>) KNOWN.computeIfAbsent(registry.identifier() + "#" + location, k -> new TagKey<>(registry, location));
    }

    /** Stand-in hook: adds members to the tag. */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        synchronized (members) {
            Collections.addAll(members, values);
        }
        return this;
    }

    /** Stand-in hook: whether the value is a member. */
    public boolean contains(T value) {
        synchronized (members) {
            return members.contains(value);
        }
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
