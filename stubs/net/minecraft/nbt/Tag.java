// Plain stand-in for the game (net.minecraft.nbt.Tag), not the real thing.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A node of a tag tree: a compound, a list, or one plain value. */
public interface Tag {
    /** Type byte of the binary form (1 byte ... 12 long array). */
    byte getId();

    /** Writes the payload, without type byte and name. */
    void write(DataOutput out) throws IOException;

    Tag copy();

    /** The value as text, as the game shows a tag's contents. */
    String getAsString();
}
