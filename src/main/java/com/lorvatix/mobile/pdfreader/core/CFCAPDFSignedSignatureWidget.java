package com.lorvatix.mobile.pdfreader.core;

/**
 * The widget of a signature field that holds a signature.
 */
public class CFCAPDFSignedSignatureWidget extends CFCAPDFSignatureWidget {

    public CFCAPDFSignedSignatureWidget(int pageNo, float left, float top, float right, float bottom) {
        super(pageNo, left, top, right, bottom);
    }

    @Override
    public boolean isSignedWidget() {
        return true;
    }
}
