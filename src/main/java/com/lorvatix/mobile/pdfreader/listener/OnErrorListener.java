package com.lorvatix.mobile.pdfreader.listener;

/**
 * Hears that a document failed to load or a page failed to render.
 */
public interface OnErrorListener {

    void onError(Throwable throwable);
}
