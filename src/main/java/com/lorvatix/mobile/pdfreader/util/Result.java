package com.lorvatix.mobile.pdfreader.util;

/**
 * The outcome of an operation: either a result (which may be null) or the error that stopped it.
 */
public final class Result<T> {

    private final T result;
    private final Exception error;

    private Result(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Result<T> success(T result) {
        return new Result<>(result, null);
    }

    public static <T> Result<T> error(Exception error) {
        return new Result<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Null for an error result.
     */
    public T getResult() {
        return result;
    }

    /**
     * Null for a success result.
     */
    public Exception getError() {
        return error;
    }
}
