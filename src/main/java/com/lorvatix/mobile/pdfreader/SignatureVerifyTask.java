/*
 * Runs seal verification off the main thread as an AsyncTask and passes the outcome to a listener.
 * The first execute argument picks the mode. doInBackground delegates to verify, which wraps
 * either the result list or any thrown exception in a Result. Failures therefore reach the
 * listener instead of being thrown on the worker thread. onPostExecute runs on the UI thread and
 * skips the call when no listener was given.
 */
package com.lorvatix.mobile.pdfreader;

import android.os.AsyncTask;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.signature.OnVerifySignatureListener;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.ArrayList;
import java.util.List;

final class SignatureVerifyTask extends AsyncTask<Integer, Void, Result<ArrayList<VerifySignatureResult>>> {

    private final CFCAPDFDocument document;

    private final CFCAPDFView.DocumentPoint point;

    private final List<String> verifyParams;

    private final List<String> extraVerifyParams;

    private final OnVerifySignatureListener listener;

    SignatureVerifyTask(CFCAPDFDocument document, CFCAPDFView.DocumentPoint point, List<String> verifyParams, List<String> extraVerifyParams, OnVerifySignatureListener listener) {
        this.document = document;
        this.point = point;
        this.verifyParams = verifyParams;
        this.extraVerifyParams = extraVerifyParams;
        this.listener = listener;
    }

    /* A mode of 0 verifies all seals, any other value the seal at the point. */
    private Result<ArrayList<VerifySignatureResult>> verify(Integer... modes) {
        // A missing document returns an error result without calling into the document.
        if (this.document == null) {
            return Result.error(new IllegalStateException("The PDF document is not loaded"));
        }
        try {
            // Only modes[0] is read, and the stored point is used only when that mode is non-zero;
            // any exception from either verify call becomes an error result.
            return Result.success(modes[0] == 0 ? this.document.verifyAllSeal(this.verifyParams, this.extraVerifyParams) : this.document.verifySeal(this.point.page, this.point.x, this.point.y, this.verifyParams, this.extraVerifyParams));
        } catch (Exception e) {
            return Result.error(e);
        }
    }

    @Override
    protected final Result<ArrayList<VerifySignatureResult>> doInBackground(Integer... modes) {
        return verify(modes);
    }

    @Override
    protected final void onPostExecute(Result<ArrayList<VerifySignatureResult>> result) {
        OnVerifySignatureListener listener = this.listener;
        // A null listener means the result is dropped.
        if (listener != null) {
            listener.onVerified(result);
        }
    }
}
