package com.lorvatix.mobile.pdfreader.exception;

/**
 * The document is protected and no password or a wrong one was given.
 */
public class PasswordRequiredException extends Exception {

    public PasswordRequiredException(String message) {
        super(message);
    }
}
