// Plain stand-in for DataFixerUpper (com.mojang.serialization.codecs.RecordCodecBuilder), not the real thing.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One field of a record codec (name, codec, getter). {@code create(i -> i.group(fields...).apply(i,
 * constructor))} gives a codec writing a map of the fields and reading them back into the constructor.
 */
public final class RecordCodecBuilder<O, F> {
    private final String name;
    private final Codec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(String name, Codec<F> codec, Function<O, F> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private Object encodeField(O value) {
        return codec.encodePlain(getter.apply(value));
    }

    private F decodeField(Map<?, ?> map) {
        if (!map.containsKey(name)) throw new IllegalArgumentException("missing field " + name);
        return codec.decodePlain(map.get(name));
    }

    static <O> Codec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            for (RecordCodecBuilder<O, ?> f : fields) map.put(f.name, f.encodeField(value));
            return map;
        }, plain -> {
            if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("not a map: " + plain);
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) values[i] = fields.get(i).decodeField(map);
            return constructor.apply(values);
        });
    }

    public static final class Instance<O> {
        Instance() {
        }

        /**
         * Only two- and four-field groups exist here, whereas DataFixerUpper's Instance has group
         * overloads for one to sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }
    }

    public static final class P2<O, F1, F2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, java.util.function.BiFunction<F1, F2, O> constructor) {
            return build(fields, v -> constructor.apply((F1) v[0], (F2) v[1]));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P4(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, com.mojang.datafixers.util.Function4<F1, F2, F3, F4, O> constructor) {
            return build(fields, v -> constructor.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }
}
