// Plain stand-in for the game (net.minecraft.nbt.NbtIo), not the real thing.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary tag files: a root compound written as type byte 10, an empty name, then its entries
 * (type byte, name, payload) closed by a 0 byte. The compressed form is the same bytes, gzipped.
 */
public class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(file))) {
            writeRoot(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            writeRoot(tag, out);
        }
    }

    /** The root compound's bytes, uncompressed, to a stream (as region files keep each chunk before compressing it). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(Path file) throws IOException {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
            return read(new DataInputStream(in), NbtAccounter.unlimitedHeap());
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = new GZIPInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return read(new DataInputStream(in), accounter);
        }
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("root tag must be a compound, got type " + id);
        in.readUTF();
        return CompoundTag.read(in, 0);
    }

    private static void writeRoot(CompoundTag tag, OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        write(tag, out);
        out.flush();
    }

    static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        return switch (id) {
            case 9 -> ListTag.read(in, depth);
            case 10 -> CompoundTag.read(in, depth);
            default -> ValueTag.read(id, in);
        };
    }
}
