package com.lorvatix.mobile.pdfreader.listener;

/**
 * Hears every scroll: the current page, the position as a proportion from 0 to 1, and whether
 * that is the end of the document.
 */
public interface OnPageScrollListener {

    void onPageScrolled(int page, float positionOffset, boolean atEnd);
}
