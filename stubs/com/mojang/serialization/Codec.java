// Plain stand-in for DataFixerUpper (com.mojang.serialization.Codec), not the real thing.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Turns a value into a plain tree (see {@link DynamicOps}) and back; {@link #of} builds one from
 * the two functions.
 */
public interface Codec<A> {
    Codec<String> STRING = of(s -> s, p -> {
        if (p instanceof String s) return s;
        throw new IllegalArgumentException("not a string: " + p);
    });
    Codec<Integer> INT = of(i -> i, p -> number(p).intValue());
    Codec<Long> LONG = of(l -> l, p -> number(p).longValue());
    Codec<Double> DOUBLE = of(d -> d, p -> number(p).doubleValue());
    Codec<Float> FLOAT = of(f -> f, p -> number(p).floatValue());
    Codec<Boolean> BOOL = of(b -> b, p -> {
        if (p instanceof Boolean b) return b;
        return number(p).intValue() != 0;
    });

    /** Value to plain tree; throws on a value it cannot encode. */
    Object encodePlain(A value);

    /** Plain tree to value; throws on input of the wrong shape. */
    A decodePlain(Object plain);

    /**
     * DataFixerUpper's Codec.of takes an Encoder and a Decoder; this one takes two functions over
     * the plain tree. Any RuntimeException they throw becomes an error result in encodeStart and
     * parse.
     */
    static <A> Codec<A> of(Function<? super A, Object> encode, Function<Object, ? extends A> decode) {
        return new Codec<>() {
            @Override
            public Object encodePlain(A value) {
                return encode.apply(value);
            }

            @Override
            public A decodePlain(Object plain) {
                return decode.apply(plain);
            }
        };
    }

    private static Number number(Object plain) {
        if (plain instanceof Number n) return n;
        if (plain instanceof Boolean b) return b ? 1 : 0;
        throw new IllegalArgumentException("not a number: " + plain);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromPlain(encodePlain(value)));
        } catch (RuntimeException ex) {
            return DataResult.error("cannot encode " + value + ": " + ex.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodePlain(ops.toPlain(input)));
        } catch (RuntimeException ex) {
            return DataResult.error("cannot decode " + input + ": " + ex.getMessage());
        }
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.encodePlain(a));
            return out;
        }, plain -> {
            if (!(plain instanceof List<?> in)) throw new IllegalArgumentException("not a list: " + plain);
            List<A> out = new ArrayList<>();
            for (Object o : in) out.add(self.decodePlain(o));
            return List.copyOf(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
