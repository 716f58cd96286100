// Plain stand-in for DataFixerUpper (com.mojang.serialization.DataResult), not the real thing.
package com.mojang.serialization;

import java.util.Optional;

/** A value, or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * DataFixerUpper's error takes a Supplier<String> rather than the message itself; here there
     * is also no partial result.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

}
