package com.lorvatix.mobile.pdfreader.listener;

/**
 * Hears that the current page changed; page starts at 0.
 */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
