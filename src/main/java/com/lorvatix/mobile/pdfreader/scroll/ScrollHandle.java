package com.lorvatix.mobile.pdfreader.scroll;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;

/**
 * A scroll indicator that a caller may attach to the view through the Configurator.
 */
public interface ScrollHandle {

    /**
     * Adds the handle to the view once the document is loaded.
     */
    void setupLayout(CFCAPDFView pdfView);

    /**
     * Removes the handle when the view is recycled.
     */
    void destroyLayout();

    /**
     * Moves the handle to the scroll position, a proportion from 0 to 1.
     */
    void setScroll(float position);

    /**
     * Shows the current page number, starting at 1.
     */
    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();
}
