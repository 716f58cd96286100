// Plain stand-in for DataFixerUpper (com.mojang.serialization.DynamicOps), not the real thing.
package com.mojang.serialization;

/**
 * A data format (NBT tags, JSON...). Codecs go through a plain Java tree: {@code Map<String, Object>}
 * (insertion order), {@code List<Object>}, {@code String}, {@code Number} and {@code Boolean};
 * an ops converts that tree to and from its own format.
 */
public interface DynamicOps<T> {
    T fromPlain(Object plain);

    Object toPlain(T value);
}
