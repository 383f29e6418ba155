package cn.com.lorvatix.sdk.hke.util;

/**
 * Asks its supplier once, on the first get, and hands back that same value from then on.
 */
public final class Lazy<T> implements Supplier<T> {

    private final Supplier<T> supplier;
    private volatile boolean done;
    private T value;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = supplier.get();
                    done = true;
                }
            }
        }
        return value;
    }
}
