// Plain stand-in for the game (net.minecraft.nbt.CompoundTag), not the real thing.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Named tags, in insertion order. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public void putString(String key, String value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putByte(String key, byte value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, ValueTag.of(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, ValueTag.of(value));
    }

    private Object value(String key) {
        return tags.get(key) instanceof ValueTag v ? v.value : null;
    }

    public String getStringOr(String key, String fallback) {
        return value(key) instanceof String s ? s : fallback;
    }

    public int getIntOr(String key, int fallback) {
        // Float and double tags give the fallback here, unlike the game, where every numeric tag
        // answers an int read by rounding down; getLongOr below does the same.
        return value(key) instanceof Number n && !(n instanceof Float || n instanceof Double) ? n.intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return value(key) instanceof Number n && !(n instanceof Float || n instanceof Double) ? n.longValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return value(key) instanceof Number n ? n.floatValue() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return value(key) instanceof Number n ? n.doubleValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return value(key) instanceof Number n ? n.byteValue() != 0 : fallback;
    }

    public Optional<int[]> getIntArray(String key) {
        return value(key) instanceof int[] a ? Optional.of(a) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return value(key) instanceof long[] a ? Optional.of(a) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag read(DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("tag tree too deep");
        CompoundTag tag = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            tag.tags.put(key, NbtIo.readPayload(id, in, depth + 1));
        }
        return tag;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        // Keys are never quoted and numbers carry no type suffix, so {a:1} may stand for a byte or
        // an int; the game's text form adds suffixes such as 1b and quotes keys that need it.
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
