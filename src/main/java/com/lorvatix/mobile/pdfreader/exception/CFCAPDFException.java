package com.lorvatix.mobile.pdfreader.exception;

/**
 * A failure reported by the native PDF library, with its error code.
 */
public class CFCAPDFException extends Exception {

    private final int errorCode;

    public CFCAPDFException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
