// Plain stand-in for the game (net.minecraft.core.HolderSet), not the real thing.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    /** The holders of one tag, read from the tag's members when asked. */
    final class Named<T> implements HolderSet<T> {
        private final HolderGetter<T> owner;
        private final TagKey<T> key;

        public Named(HolderGetter<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        @Override
        public boolean contains(Holder<T> holder) {
            return key.contains(holder.value());
        }
    }
}
