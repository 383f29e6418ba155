package cn.com.lorvatix.sdk.hke.util;

/**
 * Supplies a value on demand.
 */
public interface Supplier<T> {
    T get();
}
