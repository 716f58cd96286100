// Plain stand-in for the game (net.minecraft.nbt.NbtOps), not the real thing.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The tag format: maps become compounds, lists list tags, booleans byte tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag fromPlain(Object plain) {
        if (plain instanceof Map<?, ?> map) {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> {
                if (v != null) tag.put(String.valueOf(k), fromPlain(v));
            });
            return tag;
        }
        // Every list becomes a list tag here, even a list of ints, which the game's NbtOps writes
        // as an int array tag.
        if (plain instanceof List<?> list) {
            ListTag tag = new ListTag();
            for (Object o : list) tag.add(fromPlain(o));
            return tag;
        }
        return ValueTag.of(plain);
    }

    @Override
    public Object toPlain(Tag value) {
        if (value instanceof CompoundTag c) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : c.keySet()) map.put(key, toPlain(c.get(key)));
            return map;
        }
        if (value instanceof ListTag l) {
            List<Object> list = new ArrayList<>();
            for (Tag t : l) list.add(toPlain(t));
            return list;
        }
        if (value instanceof ValueTag v) {
            if (v.value instanceof int[] a) {
                List<Object> list = new ArrayList<>();
                for (int i : a) list.add(i);
                return list;
            }
            return v.value;
        }
        return null;
    }
}
