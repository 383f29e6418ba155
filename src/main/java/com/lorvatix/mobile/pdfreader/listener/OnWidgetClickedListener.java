package com.lorvatix.mobile.pdfreader.listener;

import android.view.MotionEvent;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFUnsignedSignatureWidget;

import java.util.List;

/**
 * Hears a tap on a page: on signature fields, with their widgets in view coordinates, or
 * elsewhere.
 */
public interface OnWidgetClickedListener {

    void onSignatureWidgetsClicked(MotionEvent event, int page,
                                   List<CFCAPDFSignedSignatureWidget> signedWidgets,
                                   List<CFCAPDFUnsignedSignatureWidget> unsignedWidgets);

    void onNormalWidgetsClicked(MotionEvent event, int page);
}
