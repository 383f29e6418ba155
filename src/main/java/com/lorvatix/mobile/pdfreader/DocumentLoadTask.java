/*
 * Opens a PDF on a background thread: it checks the file exists, opens it, checks the password,
 * stores a file hash and parses the document. Any failure is returned as a Throwable instead of
 * being thrown. On the UI thread onPostExecute either puts the view into its error state and
 * notifies its error listener, or, if the task was not cancelled, sets the page count, preloader,
 * state and scroll handle and applies the default position.
 */
package com.lorvatix.mobile.pdfreader;

import android.os.AsyncTask;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.exception.PasswordRequiredException;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.IoUtil;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.io.File;
import java.io.FileNotFoundException;

final class DocumentLoadTask extends AsyncTask<Void, Void, Throwable> {
    private CFCAPDFDocument document;
    private String password;
    private File file;
    private CFCAPDFView view;
    private boolean cancelled = false;

    public DocumentLoadTask(CFCAPDFDocument pdfDocument, File vFile, String vPassword, CFCAPDFView pdfView) {
        document = pdfDocument;
        view = pdfView;
        password = vPassword;
        file = vFile;
    }

    /**
     * Catching Throwable routes every failure, including runtime errors, to onPostExecute instead
     * of ending the background thread.
     */
    private Throwable loadDocument() {
        try {
            if (!file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath() + " not exists.");
            }

            document.openDocument(file.getAbsolutePath());

            // The password is checked before hashing and parsing, so a locked document is never
            // parsed.
            if (document.needsPassword()) {
                // A null or empty password gives "Password is required"; a non-empty one that
                // fails verification gives "Password is wrong".
                if (!AndroidCompat.isEmpty(password)) {
                    boolean result = document.verifyPassword(password);
                    if (!result) {
                        throw new PasswordRequiredException("Password is wrong");
                    }
                } else {
                    throw new PasswordRequiredException("Password is required");
                }
            }

            document.setFileHash(IoUtil.computeHash(file));
            document.parseDocument();

            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    protected final Throwable doInBackground(Void... params) {
        return loadDocument();
    }

    /**
     * After cancellation AsyncTask calls onCancelled instead of onPostExecute; the flag is also
     * checked in the success path.
     */
    protected final void onCancelled() {
        cancelled = true;
    }

    protected final void onPostExecute(Throwable throwable) {
        if (throwable != null) {
            view.state = CFCAPDFView.State.ERROR;
            view.mainHandler.post(view.hideProgressRunnable);
            // The view recycles itself after a failed load, so it must load again before use.
            view.recycle();
            view.invalidate();
            LogFacade.errorWithCause("PDFView", "load pdf error", throwable);
            if (view.onErrorListener != null) {
                view.onErrorListener.onError(throwable);
            }
            return;
        }
        if (!cancelled) {
            view.pageCount = document.getPages();
            view.mainHandler.post(view.hideProgressRunnable);
            // The preloader is created after pageCount is set, because it reads the page count.
            view.pagePreloader = new PagePreloader(view);
            view.state = CFCAPDFView.State.LOADED;
            if (view.scrollHandle != null) {
                view.scrollHandle.setupLayout(view);
                view.scrollHandleShown = true;
            }
            // The position and the load-complete callback are applied only when prepareLayout
            // returns true.
            if (view.prepareLayout()) {
                view.setPositionOffsetProportion(view.defaultPositionProportion);
                view.mainHandler.post(view.loadCompletedRunnable);
            }
        }
    }
}
