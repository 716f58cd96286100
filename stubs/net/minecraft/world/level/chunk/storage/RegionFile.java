// Plain stand-in for the game (net.minecraft.world.level.chunk.storage.RegionFile), not the real thing.
package net.minecraft.world.level.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import org.jetbrains.annotations.Nullable;

/**
 * One r.X.Z.mca file: the 32 x 32 chunks of a region. An 8192-byte header (for each chunk, its
 * first 4096-byte sector in 3 bytes and its sector count in 1, then a table of save times), then
 * each chunk in whole sectors: its length + 1, a compression byte (1 gzip, 2 zlib, 3 none; + 128
 * when the bytes are in c.X.Z.mcc beside the file for a chunk over 255 sectors) and the tag.
 * The whole file is read when opened and written again by {@link #save}.
 */
public class RegionFile {
    private static final int SECTOR = 4096;
    private static final int ZLIB = 2;
    private static final int EXTERNAL = 128;

    private final Path file;
    private final int regionX;
    private final int regionZ;
    /** The compressed tag of each chunk present, by index x + 32 z inside the region. */
    private final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
    private final TreeMap<Integer, Integer> types = new TreeMap<>();

    /** The region file of that chunk in the folder; read now if it exists. */
    public RegionFile(Path folder, ChunkPos chunk) throws IOException {
        this(folder.resolve("r." + (chunk.x() >> 5) + "." + (chunk.z() >> 5) + ".mca"));
    }

    /** A file named r.X.Z.mca; read now if it exists. */
    public RegionFile(Path file) throws IOException {
        this.file = file;
        String[] parts = file.getFileName().toString().split("\\.");
        this.regionX = Integer.parseInt(parts[1]);
        this.regionZ = Integer.parseInt(parts[2]);
        if (!Files.isRegularFile(file)) return;
        byte[] data = Files.readAllBytes(file);
        if (data.length < 2 * SECTOR) return;
        ByteBuffer buf = ByteBuffer.wrap(data);
        for (int i = 0; i < 1024; i++) {
            int offset = (buf.getInt(i * 4) >>> 8) * SECTOR;
            if (offset == 0 || offset + 5 > data.length) continue;
            int length = buf.getInt(offset);
            int type = data[offset + 4] & 0xFF;
            if ((type & EXTERNAL) != 0) {
                chunks.put(i, Files.readAllBytes(file.resolveSibling(externalName(i))));
            } else if (length > 1 && offset + 4 + length <= data.length) {
                chunks.put(i, Arrays.copyOfRange(data, offset + 5, offset + 4 + length));
            } else {
                continue;
            }
            types.put(i, type & ~EXTERNAL);
        }
    }

    private static int index(ChunkPos chunk) {
        return (chunk.x() & 31) + (chunk.z() & 31) * 32;
    }

    private String externalName(int index) {
        return "c." + (regionX * 32 + index % 32) + "." + (regionZ * 32 + index / 32) + ".mcc";
    }

    /** The chunks this file holds. */
    public List<ChunkPos> chunks() {
        List<ChunkPos> found = new ArrayList<>();
        for (int i : chunks.keySet()) found.add(new ChunkPos(regionX * 32 + i % 32, regionZ * 32 + i / 32));
        return found;
    }

    /** The chunk's tag, or null when the file does not hold it. */
    @Nullable
    public CompoundTag read(ChunkPos chunk) throws IOException {
        byte[] bytes = chunks.get(index(chunk));
        if (bytes == null) return null;
        InputStream in = new ByteArrayInputStream(bytes);
        try (InputStream stream = switch (types.get(index(chunk))) {
            case 1 -> new GZIPInputStream(in);
            case ZLIB -> new InflaterInputStream(in);
            case 3 -> in;
            default -> throw new IOException("unknown compression in " + file);
        }) {
            return NbtIo.read(new DataInputStream(stream), NbtAccounter.unlimitedHeap());
        }
    }

    /** Sets the chunk's tag (zlib-compressed), or takes the chunk out with null; {@link #save} writes it. */
    public void write(ChunkPos chunk, @Nullable CompoundTag tag) throws IOException {
        int i = index(chunk);
        if (tag == null) {
            chunks.remove(i);
            types.remove(i);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            NbtIo.write(tag, out);
        }
        chunks.put(i, bytes.toByteArray());
        types.put(i, ZLIB);
    }

    /** Writes the file: the header, then each chunk from sector 2 on; no file when it holds no chunk. */
    public void save() throws IOException {
        if (chunks.isEmpty()) {
            Files.deleteIfExists(file);
            return;
        }
        Files.createDirectories(file.getParent());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(2 * SECTOR);
        int sector = 2;
        int now = (int) (System.currentTimeMillis() / 1000);
        for (var e : chunks.entrySet()) {
            int i = e.getKey();
            byte[] payload = e.getValue();
            int type = types.get(i);
            Path external = file.resolveSibling(externalName(i));
            if (5 + payload.length > 255 * SECTOR) {
                Files.write(external, payload);
                payload = new byte[0];
                type |= EXTERNAL;
            } else {
                Files.deleteIfExists(external);
            }
            int sectors = (5 + payload.length + SECTOR - 1) / SECTOR;
            ByteBuffer chunk = ByteBuffer.allocate(sectors * SECTOR);
            chunk.putInt(payload.length + 1).put((byte) type).put(payload);
            body.write(chunk.array());
            header.putInt(i * 4, sector << 8 | sectors);
            header.putInt(SECTOR + i * 4, now);
            sector += sectors;
        }
        Path tmp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
        try (var out = Files.newOutputStream(tmp)) {
            out.write(header.array());
            body.writeTo(out);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
