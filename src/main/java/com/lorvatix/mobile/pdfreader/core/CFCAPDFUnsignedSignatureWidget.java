package com.lorvatix.mobile.pdfreader.core;

/**
 * The widget of a signature field reserved for a seal and not signed yet.
 */
public class CFCAPDFUnsignedSignatureWidget extends CFCAPDFSignatureWidget {

    public CFCAPDFUnsignedSignatureWidget(int pageNo, float left, float top, float right, float bottom) {
        super(pageNo, left, top, right, bottom);
    }

    @Override
    public boolean isSignedWidget() {
        return false;
    }
}
