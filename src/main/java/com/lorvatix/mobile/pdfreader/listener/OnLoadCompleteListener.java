package com.lorvatix.mobile.pdfreader.listener;

/**
 * Hears that a document is loaded and laid out.
 */
public interface OnLoadCompleteListener {

    void onLoadCompleted(int pageCount);
}
