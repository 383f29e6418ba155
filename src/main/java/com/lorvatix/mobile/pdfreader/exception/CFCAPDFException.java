package com.lorvatix.mobile.pdfreader.exception;

/**
 * A failure reported by the native PDF library.
 */
public class CFCAPDFException extends Exception {

    public CFCAPDFException(String message) {
        super(message);
    }
}
