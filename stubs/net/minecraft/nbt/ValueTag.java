// Plain stand-in for the game (net.minecraft.nbt value tags), not the real thing.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/** One plain value: byte, short, int, long, float, double, string or a byte/int/long array. */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    static ValueTag of(Object value) {
        if (value instanceof Byte) return new ValueTag((byte) 1, value);
        if (value instanceof Boolean b) return new ValueTag((byte) 1, (byte) (b ? 1 : 0));
        if (value instanceof Short) return new ValueTag((byte) 2, value);
        if (value instanceof Integer) return new ValueTag((byte) 3, value);
        if (value instanceof Long) return new ValueTag((byte) 4, value);
        if (value instanceof Float) return new ValueTag((byte) 5, value);
        if (value instanceof Double) return new ValueTag((byte) 6, value);
        if (value instanceof byte[]) return new ValueTag((byte) 7, value);
        if (value instanceof String) return new ValueTag((byte) 8, value);
        if (value instanceof int[]) return new ValueTag((byte) 11, value);
        if (value instanceof long[]) return new ValueTag((byte) 12, value);
        throw new IllegalArgumentException("no tag for " + value);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case 8 -> out.writeUTF((String) value);
            case 11 -> { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case 12 -> { long[] a = (long[]) value; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("bad tag type " + id);
        }
    }

    static ValueTag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> new ValueTag(id, in.readByte());
            case 2 -> new ValueTag(id, in.readShort());
            case 3 -> new ValueTag(id, in.readInt());
            case 4 -> new ValueTag(id, in.readLong());
            case 5 -> new ValueTag(id, in.readFloat());
            case 6 -> new ValueTag(id, in.readDouble());
            case 7 -> { byte[] a = new byte[in.readInt()]; in.readFully(a); yield new ValueTag(id, a); }
            case 8 -> new ValueTag(id, in.readUTF());
            case 11 -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield new ValueTag(id, a); }
            case 12 -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield new ValueTag(id, a); }
            default -> throw new IOException("bad tag type " + id);
        };
    }

    @Override
    public Tag copy() {
        return switch (id) {
            case 7 -> new ValueTag(id, ((byte[]) value).clone());
            case 11 -> new ValueTag(id, ((int[]) value).clone());
            case 12 -> new ValueTag(id, ((long[]) value).clone());
            default -> this;
        };
    }

    @Override
    public String getAsString() {
        // Arrays print as plain bracketed lists such as [1, 2], without the type letter and
        // semicolon that the game's text form puts first, as in [I;1,2]; numbers print without the
        // game's type suffixes.
        return switch (id) {
            case 7 -> Arrays.toString((byte[]) value);
            case 11 -> Arrays.toString((int[]) value);
            case 12 -> Arrays.toString((long[]) value);
            default -> String.valueOf(value);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value}) * 31 + id;
    }

    @Override
    public String toString() {
        // Strings get double quotes with no escaping, so a value holding a quote or backslash
        // prints as is, unlike the game, which escapes them.
        return id == 8 ? '"' + (String) value + '"' : getAsString();
    }
}
