package com.lorvatix.mobile.sipcryptor;

/**
 * Result of a native call: a status code, where 0 means success, and the returned value.
 *
 * @param <T>
 */

public class JniResult<T> {
    private final int code;
    private final T value;

    public JniResult(int code, T value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Only code 0 counts as success. The value is returned as stored whatever the code.
     */
    public final boolean isSuccess() {
        return code == 0;
    }

    public final int getCode() {
        return code;
    }

    public final T getValue() {
        return value;
    }
}
