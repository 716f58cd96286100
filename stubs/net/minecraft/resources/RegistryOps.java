// Plain stand-in for the game (net.minecraft.resources.RegistryOps), not the real thing.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

/** Ops that also know the registries: converts like the ops it wraps. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    public RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    @Override
    public T fromPlain(Object plain) {
        return delegate.fromPlain(plain);
    }

    @Override
    public Object toPlain(T value) {
        return delegate.toPlain(value);
    }
}
