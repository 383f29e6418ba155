/*
 * Adds sealing and seal checks to the PDF view, working on its already-loaded pdfDocument. seal
 * first copies the source file to the destination unless both paths are equal, then lets the
 * document seal with the current layout mode. If sealing fails it deletes the copy. The two
 * verification methods start a SignatureVerifyTask on the shared thread pool. The integer passed
 * to the task selects the mode: 0 with no point checks the whole document, 1 with a document point
 * checks the seal at a tap.
 */
package com.lorvatix.mobile.pdfreader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lorvatix.mobile.pdfreader.signature.OnVerifySignatureListener;
import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.IoUtil;
import com.lorvatix.mobile.pdfreader.util.Preconditions;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CFCAPDFViewWithSign extends CFCAPDFView {
    public CFCAPDFViewWithSign(Context context) {
        this(context, null);
    }

    public CFCAPDFViewWithSign(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * 签章
     *
     * @param param : 签章信息
     * @see SealParameter
     */
    public long seal(SealParameter param) {
        // Both checks must pass before any file is touched: a document must be loaded and must not
        // require a password.
        Preconditions.checkState(pdfDocument != null, "The PDF document is not loaded");
        Preconditions.checkState(!pdfDocument.needsPassword(), "The document is password-protected and can not be signed");

        File file = new File(param.getDestFile());
        // When source and destination are the same path, the document is sealed in place and no
        // copy is made.
        if (!AndroidCompat.objectsEqual(param.getSrcFile(), param.getDestFile())) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(param.getSrcFile());
                // Created inside the outer try, so if opening the destination throws, the outer
                // finally still closes the input stream.
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    IoUtil.copy(inputStream, outputStream);
                } finally {
                    IoUtil.closeQuietly(outputStream);
                }
            } catch (IOException e) {
                LogFacade.error(CFCAPDFViewWithSign.class, e.getLocalizedMessage());
                // A copy failure returns -2 without calling the document's seal.
                return -2L;
            } finally {
                IoUtil.closeQuietly(inputStream);
            }
        }

        // Zero means success, as the cleanup test below shows; the layout mode goes along to the
        // document's seal.
        long errorCode = pdfDocument.seal(param, isVerticalContinuous());
        // Only a copy made by this method is deleted; an in-place source file is never removed.
        if ((errorCode != 0L) && !AndroidCompat.objectsEqual(param.getSrcFile(), param.getDestFile())) {
            file.delete();
        }
        return errorCode;
    }

    /**
     * 全文验章
     *
     * @param stampIds : 印章ID列表
     * @param images : 印章图片
     * @param listener : 回调接口 {@link OnVerifySignatureListener}
     */
    public void verifyAllSeal(List<String> stampIds, List<String> images, OnVerifySignatureListener listener) {
        Preconditions.checkState(pdfDocument != null, "The PDF document is not loaded");
        // A null point together with mode 0 asks the task to check every seal in the document.
        SignatureVerifyTask task = new SignatureVerifyTask(pdfDocument, null, stampIds, images, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    /**
     * 单章验章
     *
     * @param x : 点击位置X轴坐标
     * @param y : 点击位置Y轴坐标
     * @param stampIds : 印章ID列表
     * @param images : 印章图片
     * @param listener : 回调接口 {@link OnVerifySignatureListener}
     */
    public void verifySeal(
            float x,
            float y,
            List<String> stampIds,
            List<String> images,
            OnVerifySignatureListener listener) {
        Preconditions.checkState(pdfDocument != null, "The PDF document is not loaded");
        // The tap is converted from view to document coordinates on the calling thread, before the
        // background task starts.
        DocumentPoint clickDocumentLocation = toDocumentPoint(x, y);
        SignatureVerifyTask task =
                new SignatureVerifyTask(pdfDocument, clickDocumentLocation, stampIds, images, listener);
        // Mode 1 pairs with the document point to check the single seal at that location.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }


}
