package com.lorvatix.mobile.pdfreader.core;

/**
 * The widget of a signature field on a page: its page and bounds, and whether the field is
 * signed.
 */
public abstract class CFCAPDFSignatureWidget {

    private final int pageNo;
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    protected CFCAPDFSignatureWidget(int pageNo, float left, float top, float right, float bottom) {
        this.pageNo = pageNo;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public abstract boolean isSignedWidget();

    public int getPageNo() {
        return pageNo;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
