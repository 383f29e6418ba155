package com.lorvatix.mobile.pdfreader.util;

/**
 * Receives the outcome of an asynchronous operation: one call of onResult or onError.
 */
public interface Callback<T> {

    void onResult(T result);

    void onError(Exception exception);
}
