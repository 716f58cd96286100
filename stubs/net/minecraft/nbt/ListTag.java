// Plain stand-in for the game (net.minecraft.nbt.ListTag), not the real thing.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of tags. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public double getDoubleOr(int index, double fallback) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ValueTag v
                && v.value instanceof Number n ? n.doubleValue() : fallback;
    }

    @Override
    public byte getId() {
        return 9;
    }

    /** One type for all elements; a list of mixed types is written as compounds, each other element wrapped as {"": element}. */
    @Override
    public void write(DataOutput out) throws IOException {
        byte type = list.isEmpty() ? 0 : list.get(0).getId();
        boolean mixed = list.stream().anyMatch(t -> t.getId() != list.get(0).getId());
        out.writeByte(mixed ? 10 : type);
        out.writeInt(list.size());
        for (Tag t : list) {
            if (mixed && !(t instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                t = wrapper;
            }
            t.write(out);
        }
    }

    static ListTag read(DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("tag tree too deep");
        byte type = in.readByte();
        int n = in.readInt();
        ListTag tag = new ListTag();
        for (int i = 0; i < n; i++) {
            Tag t = NbtIo.readPayload(type, in, depth + 1);
            tag.list.add(t instanceof CompoundTag c && c.keySet().equals(java.util.Set.of("")) ? c.get("") : t);
        }
        return tag;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    @Override
    public String getAsString() {
        // The inner list's toString joins elements with a comma and a space, as in [1, 2], unlike
        // the game's text form, which joins them with a bare comma.
        return list.toString();
    }
}
