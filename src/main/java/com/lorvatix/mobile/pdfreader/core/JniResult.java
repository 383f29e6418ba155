package com.lorvatix.mobile.pdfreader.core;

import androidx.annotation.Keep;

import com.lorvatix.mobile.pdfreader.exception.CFCAPDFException;

/**
 * What a native call hands back: its result, or a nonzero error code with a message.
 */
@Keep
public final class JniResult<T> {

    private final int errorCode;
    private final String errorMessage;
    private final T result;

    @Keep
    public JniResult(int errorCode, String errorMessage, T result) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.result = result;
    }

    /**
     * The result, or a CFCAPDFException carrying the error message.
     */
    public T getResult() throws CFCAPDFException {
        if (errorCode != 0) {
            throw new CFCAPDFException(errorMessage);
        }
        return result;
    }
}
