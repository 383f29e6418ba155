package com.lorvatix.mobile.pdfreader.signature;

import android.graphics.Rect;

import androidx.annotation.Keep;

/**
 * Where a seal goes on one page: the page and the seal's rectangle in the page's original
 * coordinates. The rectangle is copied, since the caller moves its own on to the next page.
 */
@Keep
public class Position {

    public final int page;
    public final Rect rect;

    public Position(int page, Rect rect) {
        this.page = page;
        this.rect = new Rect(rect);
    }
}
