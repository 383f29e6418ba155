package com.lorvatix.mobile.pdfreader.util;

/**
 * An operation in progress that its starter can cancel.
 */
public interface Cancelable {

    void cancel();
}
