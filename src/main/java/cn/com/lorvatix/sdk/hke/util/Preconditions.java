package cn.com.lorvatix.sdk.hke.util;

import cn.com.lorvatix.sdk.hke.security.exception.CheckException;

/**
 * Argument checks that fail with a CheckException carrying the check's code. The exception is
 * thrown without being declared, as the SDK's other failures are.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression, int code) {
        if (!expression) {
            throw Preconditions.<RuntimeException>sneakyThrow(fail(code));
        }
    }

    public static <T> T checkNotNull(T reference, int code) {
        if (reference == null) {
            throw Preconditions.<RuntimeException>sneakyThrow(fail(code));
        }
        return reference;
    }

    private static CheckException fail(int code) {
        return new CheckException(code, "0x" + Integer.toHexString(code) + ":check failed");
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
