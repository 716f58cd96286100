// Plain stand-in for the game (net.minecraft.network.FriendlyByteBuf), not the real thing.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;

/** A netty buffer with the game's var-int and UTF string forms. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("var int too long");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("var long too long");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Writes a string as its UTF-8 length (var int) then bytes; at most maxLength chars. */
    public static void writeUtf(ByteBuf buf, String text, int maxLength) {
        if (text.length() > maxLength) {
            // The game throws netty's EncoderException here instead.
            throw new IllegalArgumentException("string too long (" + text.length() + " > " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int n = readVarInt(buf);
        // The byte limit is four times maxLength, where the game allows three bytes per char and
        // throws netty's DecoderException rather than IllegalStateException; a length past the
        // readable bytes fails in readBytes below with netty's IndexOutOfBoundsException.
        if (n < 0 || n > maxLength * 4) throw new IllegalStateException("string too long (" + n + " bytes)");
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("string too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        writeUtf(this, text, Short.MAX_VALUE);
        return this;
    }

    public String readUtf() {
        return readUtf(this, Short.MAX_VALUE);
    }
}
