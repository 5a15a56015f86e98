/*
 * Minimal optional wrapper: of(null) acts like empty(), and get() returns null when empty instead
 * of throwing, so check isPresent first.
 */
package ru.pelraro.mrgservice.utils.optional;

public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
