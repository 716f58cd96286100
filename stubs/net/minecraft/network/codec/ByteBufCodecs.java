// Plain stand-in for the game (net.minecraft.network.codec.ByteBufCodecs), not the real thing.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.network.FriendlyByteBuf;

/** Stream codecs of plain values and collections. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Short.MAX_VALUE);

    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return collection(factory, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory, int max) {
        return codec -> StreamCodec.of((buf, values) -> {
            // Too many elements throws IllegalArgumentException on encode and
            // IllegalStateException on decode here; the game throws Netty's EncoderException and
            // DecoderException, so handlers written against this stub may catch the wrong type.
            if (values.size() > max) throw new IllegalArgumentException("too many elements (" + values.size() + " > " + max + ")");
            FriendlyByteBuf.writeVarInt(buf, values.size());
            for (V v : values) codec.encode(buf, v);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n < 0 || n > max) throw new IllegalStateException("too many elements (" + n + " > " + max + ")");
            C values = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) values.add(codec.decode(buf));
            return values;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> ByteBufCodecs.<B, V, List<V>>collection(ArrayList::new, max).apply(codec);
    }
}
