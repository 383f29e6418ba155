/*
 * Wraps one native PDF handle and uses it to open a file, check its password, lay pages out,
 * render bitmaps, hit-test widgets, verify seals and sign. Calls must come in order: openDocument,
 * then needsPassword and verifyPassword as needed, then parseDocument to read every page's sizes
 * into pageProperties, then calculateOptimal to fit them to a view; the layout getters check the
 * state these steps set. pageProperties is one flat float array holding ten values per page, and
 * the layout, hit-test and seal-position code all read it. Every public method that calls native
 * code is synchronized on the instance, so the native current page set by gotoPageInternal cannot
 * move in the middle of a call.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.signature.Position;
import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.signature.SignatureHandle;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.DigestUtil;
import com.lorvatix.mobile.pdfreader.util.Preconditions;
import com.lorvatix.mobile.pdfreader.util.SealImageEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CFCAPDFDocument {

    /**
     * Lifecycle values for state: CLOSED until openDocument, OPENED after it, PARSED after
     * parseDocument and OPTIMAL after calculateOptimal; the offset, size and page-lookup getters
     * require OPTIMAL, while getPages and the original-size getters only need pageProperties to be
     * filled.
     */
    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_PARSED = 2;
    private static final int STATE_OPTIMAL = 3;

    /**
     * Cache states for needsPassword; INIT means the native side has not been asked since the last
     * closeDocument.
     */
    private static final int STATE_PASSWORD_INIT = 0;
    private static final int STATE_PASSWORD_NEEDED = 1;
    private static final int STATE_PASSWORD_NOT_NEEDED = 2;

    /**
     * Gap in dp that calculateOptimal converts to pixels and puts before and after every page on
     * the vertical axis.
     */
    private static final int VERTICAL_GAP = 1;

    /**
     * Each page owns KINDS_OF_INDEX consecutive floats starting at page * 10; the INDEX_ constants
     * below are offsets within that block, so page 2's height offset is at 2 * 10 + 3 = 23.
     */
    private static final int KINDS_OF_INDEX = 10;
    private static final int INDEX_WIDTH = 0;
    private static final int INDEX_HEIGHT = 1;
    private static final int INDEX_WIDTH_OFFSET = 2;
    private static final int INDEX_HEIGHT_OFFSET = 3;
    private static final int INDEX_OPTIMAL_ZOOM_OFFSET = 4;
    private static final int INDEX_WIDTH_MARGIN = 5;
    private static final int INDEX_HEIGHT_MARGIN = 6;
    private static final int INDEX_ORIGINAL_WIDTH = 7;
    private static final int INDEX_ORIGINAL_HEIGHT = 8;
    private static final int INDEX_ORIGINAL_ZOOM = 9;

    static {
        // Runs when the class is initialized, so the native library is loaded before any native
        // method below can be called.
        System.loadLibrary("cfcaSign");
    }

    @Keep
    private long globals;

    private int passwordState = STATE_PASSWORD_INIT;
    private String filePath;
    private String fileHash;
    private int pages;
    private float documentWidth;
    private float documentHeight;
    private int state = STATE_CLOSED;
    /**
     * Stays empty until parseDocument succeeds, which is why the getters use pageProperties.length
     * > 0 as their test for "parsed".
     */
    private float[] pageProperties = new float[0];

    /**
     * The native answer is cached after the first call until closeDocument, which openDocument
     * also calls.
     */
    @WorkerThread
    public synchronized boolean needsPassword() {
        if (passwordState == STATE_PASSWORD_NEEDED) {
            return true;
        }
        if (passwordState == STATE_PASSWORD_NOT_NEEDED) {
            return false;
        }
        boolean needs = needsPasswordInternal();
        passwordState = (needs ? STATE_PASSWORD_NEEDED : STATE_PASSWORD_NOT_NEEDED);
        return needs;
    }

    @WorkerThread
    public synchronized RectF[] getFixedWidgetArea(int page, float zoom) {
        RectF[] fixedWidgetArea = getFixedWidgetAreaInternal(page, zoom);
        // A null or empty native result becomes the shared empty array, so callers never receive
        // null.
        if (fixedWidgetArea == null || fixedWidgetArea.length == 0) {
            return AndroidCompat.EMPTY_RECTS;
        }
        return fixedWidgetArea;
    }

    @WorkerThread
    public synchronized void openDocument(String filePath) throws IOException {
        // Closing first releases any previous handle and clears the password cache; if the open
        // then fails, state stays CLOSED and filePath keeps its previous value.
        closeDocument();
        globals = openDocumentInternal(filePath);
        if (globals == 0) {
            throw new IOException("Open pdf document failed, path: " + filePath);
        }
        this.filePath = filePath;
        this.state = STATE_OPENED;
    }

    @WorkerThread
    public synchronized boolean verifyPassword(String password) {
        // A null password is sent to the native check as an empty string.
        if (password == null) {
            password = "";
        }
        return verifyPasswordInternal(password);
    }

    @WorkerThread
    public synchronized void parseDocument() {
        // A document with no pages throws here before pageProperties or state change.
        pages = getPageCountsInternal();
        if (pages == 0) {
            throw new IllegalArgumentException("Open pdf document failed");
        }
        pageProperties = new float[KINDS_OF_INDEX * pages];
        float pdfPageWidth;
        float pdfPageHeight;
        // Before a view size is known, offsets are plain running sums of page sizes with no
        // margins, and both axes accumulate whatever the orientation.
        float leftY = 0;
        float leftX = 0;
        float pageWidth;
        float pageHeight;
        float optimal;
        int index;
        for (int i = 0; i < pages; i++) {
            // The native size getters take no page number, so the page must be selected first.
            gotoPageInternal(i);
            pdfPageWidth = getPageWidthInternal();
            pdfPageHeight = getPageHeightInternal();
            pageWidth = getOriginalPageWidthInternal();
            pageHeight = getOriginalPageHeightInternal();
            // An optimal zoom of 1 makes calculateOptimal's division by it return these parsed
            // sizes unchanged on the first call.
            optimal = 1.0f;
            index = i * KINDS_OF_INDEX;
            pageProperties[index + INDEX_WIDTH] = pdfPageWidth;
            pageProperties[index + INDEX_HEIGHT] = pdfPageHeight;
            pageProperties[index + INDEX_WIDTH_OFFSET] = leftX;
            pageProperties[index + INDEX_HEIGHT_OFFSET] = leftY;
            pageProperties[index + INDEX_OPTIMAL_ZOOM_OFFSET] = optimal;
            pageProperties[index + INDEX_WIDTH_MARGIN] = 0.f;
            pageProperties[index + INDEX_HEIGHT_MARGIN] = 0.f;
            // The second size pair is kept as the original size, and INDEX_ORIGINAL_ZOOM is the
            // smaller ratio of the first pair to it: sizes 1000x1500 against 500x800 give min(2,
            // 1.875) = 1.875.
            pageProperties[index + INDEX_ORIGINAL_WIDTH] = pageWidth;
            pageProperties[index + INDEX_ORIGINAL_HEIGHT] = pageHeight;
            // 设置缩放的基准比例
            pageProperties[index + INDEX_ORIGINAL_ZOOM] = Math.min(
                    pdfPageWidth / pageWidth,
                    pdfPageHeight / pageHeight);
            leftX += pdfPageWidth;
            leftY += pdfPageHeight;
        }
        // documentWidth is the sum of all page widths and documentHeight the sum of all heights.
        documentWidth = leftX;
        documentHeight = leftY;
        state = STATE_PARSED;
    }

    /**
     * Scales each page to the view: with vertical it fits the width, otherwise the whole page.
     * It writes the scaled sizes into INDEX_WIDTH and INDEX_HEIGHT, so it reads the parsed sizes
     * back as those divided by the previous optimal zoom (1 after parseDocument). Unlike the other
     * mutators it is not synchronized.
     */
    @WorkerThread
    public void calculateOptimal(Context context, float width, float height, boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0, "Please call parseDocument method first");
        float pdfPageWidth;
        float pdfPageHeight;
        float pageWidth;
        float pageHeight;
        float optimal;
        float leftX = 0;
        float leftY = 0;
        float widthMargin;
        float heightMargin;
        int index;
        for (int i = 0; i < pages; i++) {
            index = i * KINDS_OF_INDEX;
            pdfPageWidth = pageProperties[index + INDEX_WIDTH] / pageProperties[index + INDEX_OPTIMAL_ZOOM_OFFSET];
            pdfPageHeight = pageProperties[index + INDEX_HEIGHT] / pageProperties[index + INDEX_OPTIMAL_ZOOM_OFFSET];
            // In vertical mode only the width is fitted, so a page may be taller than the view;
            // otherwise the smaller ratio keeps the whole page inside it.
            optimal = width / pdfPageWidth;
            if (!vertical) {
                optimal = Math.min(width / pdfPageWidth, height / pdfPageHeight);
            }
            pageWidth = pdfPageWidth * optimal;
            pageHeight = pdfPageHeight * optimal;
            // Centres the page horizontally; in vertical mode pageWidth equals the view width, so
            // this is 0 up to float rounding.
            widthMargin = (width - pageWidth) / 2;
            // The vertical margin is the same 1 dp for every page and does not depend on the view
            // height.
            heightMargin = AndroidCompat.dpToPx(context, VERTICAL_GAP);
            // Each page gets its margin on both sides along each axis. Example: view 1080x1200 and
            // page 600x800, not vertical, gives optimal min(1.8, 1.5) = 1.5, a 900x1200 page and
            // widthMargin 90. The first page then starts at 90 and the second at 90 + 900 + 90 +
            // 90 = 1170.
            leftX += widthMargin;
            leftY += heightMargin;
            pageProperties[index + INDEX_WIDTH] = pageWidth;
            pageProperties[index + INDEX_HEIGHT] = pageHeight;
            pageProperties[index + INDEX_WIDTH_OFFSET] = leftX;
            pageProperties[index + INDEX_HEIGHT_OFFSET] = leftY;
            pageProperties[index + INDEX_OPTIMAL_ZOOM_OFFSET] = optimal;
            pageProperties[index + INDEX_WIDTH_MARGIN] = widthMargin;
            pageProperties[index + INDEX_HEIGHT_MARGIN] = heightMargin;
            // Moves past the page and its trailing margin, so the next page's leading margin is
            // added on top of this one.
            leftX += pageWidth + widthMargin;
            leftY += pageHeight + heightMargin;
        }
        // The totals include the last page's trailing margin, which getPage uses as the end of the
        // last page.
        documentWidth = leftX;
        documentHeight = leftY;
        state = STATE_OPTIMAL;
    }

    public float getOptimalZoom(int page) {
        // The value is the scale from the parsed page size to its fitted size in the view.
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET];
    }

    /**
     * With vertical true this returns the height offset, otherwise the width offset.
     * getPageMargin and getDocumentSize pick their axis the same way.
     */
    public float getPageOffset(int page, boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        page *= KINDS_OF_INDEX;
        int index;
        if (vertical) {
            index = INDEX_HEIGHT_OFFSET;
        } else {
            index = INDEX_WIDTH_OFFSET;
        }
        return pageProperties[page + index];
    }

    public float getPageMargin(int page, boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        page *= KINDS_OF_INDEX;
        int index;
        if (vertical) {
            index = INDEX_HEIGHT_MARGIN;
        } else {
            index = INDEX_WIDTH_MARGIN;
        }
        return pageProperties[page + index];
    }

    /**
     * Gives the start of the page's slot including its leading margin: a first page at offset 90
     * with margin 90 starts its slot at 0, and page slots then touch with no gaps.
     */
    public float getPageOffsetWithoutMargin(int page, boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        float offset = getPageOffset(page, vertical);
        float margin = getPageMargin(page, vertical);
        return offset - margin;
    }

    public float getPageWidth(int page) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_WIDTH];
    }

    public float getPageHeight(int page) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_HEIGHT];
    }

    /**
     * The original-size getters only need parseDocument, because calculateOptimal never overwrites
     * indexes 7 to 9.
     */
    public float getOriginalZoom(int page) {
        Preconditions.checkState(pageProperties.length > 0, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_ORIGINAL_ZOOM];
    }

    public float getOriginalWidth(int page) {
        Preconditions.checkState(pageProperties.length > 0, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_ORIGINAL_WIDTH];
    }

    public float getOriginalHeight(int page) {
        Preconditions.checkState(pageProperties.length > 0, "Please call calculateOptimal method first");
        return pageProperties[page * KINDS_OF_INDEX + INDEX_ORIGINAL_HEIGHT];
    }

    public int getPage(float offset, boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        int ret = -1;
        int begin = 0;
        int end = pages;
        int middle;
        float current;
        float next;
        while (begin < end) {
            // Binary search over the page slots [start of page, start of next page): with three
            // slots starting at 0, 1000 and 2000 and a size of 3000, an offset of 1500 probes page
            // 1 first and returns 1.
            middle = (begin + end) / 2;
            // the last probed page is returned when no page contains the offset
            ret = middle;
            current = getPageOffsetWithoutMargin(middle, vertical);
            // The last page has no next slot, so its slot ends at the full document size.
            next = (middle == pages - 1) ? getDocumentSize(vertical) : getPageOffsetWithoutMargin(middle + 1, vertical);
            if (offset >= current && offset < next) {
                break;
            }
            if (offset < current) {
                end = middle;
            } else {
                begin = middle + 1;
            }
        }
        return ret;
    }

    public float getDocumentSize(boolean vertical) {
        Preconditions.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        if (vertical) {
            return documentHeight;
        }
        return documentWidth;
    }

    public int getPages() {
        Preconditions.checkState(pageProperties.length > 0, "Please call parseDocument method first");
        return pages;
    }

    @Nullable
    @WorkerThread
    public synchronized ArrayList<VerifySignatureResult> verifySeal(int page, float pageX, float pageY, @NonNull List<String> serverRootCerts, @Nullable List<String> errorRootCerts) {
        return verifySealInternal(page, pageX, pageY, serverRootCerts, errorRootCerts);
    }

    @WorkerThread
    public synchronized ArrayList<VerifySignatureResult> verifyAllSeal(@NonNull List<String> serverRootCerts, @Nullable List<String> errorRootCerts) {
        return verifyAllSealInternal(serverRootCerts, errorRootCerts);
    }

    @WorkerThread
    public synchronized void updatePage(Bitmap bitmap, int page, int zoomLeft, int zoomTop,
                                        int zoomWidth, int zoomHeight, int viewWidth, int viewHeight) {
        updatePageInternal(bitmap, page, zoomLeft, zoomTop, zoomWidth, zoomHeight, viewWidth, viewHeight);
    }

    @WorkerThread
    public synchronized long seal(@NonNull SealParameter sealParameter, boolean vertical) {
        // In the free zone the seal is placed from the parameter's points; in any other zone no
        // positions are passed and the native signer receives the seal image as given.
        int freeZone = sealParameter.getFreeZone();
        if (freeZone == SealParameter.IN_FREE_ZONE) {
            CFCAPDFView.DocumentPoint left = sealParameter.getLeftTopPoint();
            CFCAPDFView.DocumentPoint right = sealParameter.getRightBottomPoint();
            // Combined zoom from original page units to view pixels on the left-top point's page;
            // with optimal 1.5 and original zoom 2 it is 3, so a 300x150 seal rect becomes 100x50.
            float currentZoom = getOptimalZoom(left.page) * getOriginalZoom(left.page);
            int width = (int) (sealParameter.getSealRect().width() / currentZoom);
            int height = (int) (sealParameter.getSealRect().height() / currentZoom);
            Position[] positions = calculatePositions(left, right, width, height, vertical);
            // The image is encoded at the same page-unit size that the positions use.
            byte[] sealImageRGB = SealImageEncoder.encode(sealParameter.getSealImage(), width, height);
            return signInternal(sealParameter.getDestFile(), sealParameter.getReason(), sealParameter.getLocation(),
                    sealParameter.getContact(), sealParameter.getFreeZone(), sealParameter.getSignType(), positions,
                    sealImageRGB, sealParameter.getSm2ZValue(), sealParameter.getSignHandle());
        } else {
            return signInternal(sealParameter.getDestFile(), sealParameter.getReason(), sealParameter.getLocation(),
                    sealParameter.getContact(), sealParameter.getFreeZone(), sealParameter.getSignType(), null,
                    sealParameter.getSealImage(), sealParameter.getSm2ZValue(), sealParameter.getSignHandle());
        }
    }

    @WorkerThread
    public synchronized void renderPage(Bitmap bitmap, int page, int pageWidth, int pageHeight,
                           int patchLeft, int patchTop, int patchWidth, int patchHeight) {
        // renderPageInternal takes no page number and draws whatever page was last selected.
        gotoPageInternal(page);
        renderPageInternal(bitmap, pageWidth, pageHeight, patchLeft, patchTop, patchWidth, patchHeight);
    }

    @NonNull
    public synchronized List<CFCAPDFSignatureWidget> getSignatureWidgets(int page, float pageX, float pageY) {
        CFCAPDFSignatureWidget[] ret = getSignatureWidgetsInternal(page, pageX, pageY);
        // A null native result becomes an immutable empty list; otherwise Arrays.asList gives a
        // fixed-size list backed by the native array.
        if (ret == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(ret);
    }

    @WorkerThread
    public synchronized void passClickEvent(int page, float pageX, float pageY) {
        passClickEventInternal(page, pageX, pageY);
    }

    /**
     * Builds one Position per page from left.page to right.page inclusive, so right.page must not
     * be below left.page. For each later page the rect moves back by the previous page's full
     * original height (vertical) or width, and across by half the size difference of the two
     * pages. Example: vertical, widths 600 then 800, height 842 gives a shift of (+100, -842).
     */
    private Position[] calculatePositions(@NonNull CFCAPDFView.DocumentPoint left, @NonNull CFCAPDFView.DocumentPoint right,
                                          int width, int height, boolean vertical) {
        int from = left.page;
        int to = right.page;
        Position[] positions = new Position[to - from + 1];
        // The first page's rect starts at the left-top point, truncated to whole units, and has
        // the seal's size in page units.
        Rect rect = new Rect((int) left.x, (int) left.y, (int) left.x + width, (int) left.y + height);
        if (positions.length == 1) {
            positions[0] = new Position(from, rect);
            return positions;
        }
        positions[0] = new Position(from, rect);
        int lastPage = positions.length - 1;

        int stepWidth;
        int stepHeight;
        if (vertical) {
            // The first step moves from page from to page from + 1; the int casts truncate toward
            // zero, so an odd size difference loses half a unit.
            stepWidth = (int) ((getOriginalWidth(from + 1) - getOriginalWidth(from)) / 2);
            stepHeight = -(int) getOriginalHeight(from);
        } else {
            stepWidth = -(int) getOriginalWidth(from);
            stepHeight = (int) ((getOriginalHeight(from + 1) - getOriginalHeight(from)) / 2);
        }
        rect.offset(stepWidth, stepHeight);
        // Covers only the pages between the first and last; each iteration records the current
        // rect and then computes the step to the following page.
        for (int i = 1; i < lastPage; i++) {
            positions[i] = new Position(from + i, rect);
            if (vertical) {
                stepWidth = (int) ((getOriginalWidth(from + i + 1) - getOriginalWidth(from + i)) / 2);
                stepHeight = -(int) getOriginalHeight(from + i);
            } else {
                stepWidth = -(int) getOriginalWidth(from + i);
                stepHeight = (int) ((getOriginalHeight(from + i + 1) - getOriginalHeight(from + i)) / 2);
            }
            rect.offset(stepWidth, stepHeight);
        }
        // The last page gets the rect after the final step, so two pages need no loop iterations.
        positions[lastPage] = new Position(to, rect);
        return positions;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Can be called repeatedly: the native close only runs while globals is nonzero, and state and
     * the password cache are reset every time.
     */
    public synchronized void closeDocument() {
        if (globals != 0) {
            closeDocumentInternal(globals);
            globals = 0;
        }
        state = STATE_CLOSED;
        passwordState = STATE_PASSWORD_INIT;
    }

    public void setFileHash(String fileHash) {
        // An empty hash is replaced by a hex digest of the path's bytes in the platform default
        // charset, so filePath must already be set by openDocument, otherwise getBytes throws a
        // NullPointerException.
        if (AndroidCompat.isEmpty(fileHash)) {
            fileHash = DigestUtil.hexDigest(filePath.getBytes());
        }
        this.fileHash = fileHash;
        // Whether supplied or derived, the stored hash is always upper case.
        this.fileHash = this.fileHash.toUpperCase();
    }

    public String getFileHash() {
        return fileHash;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native handle if the owner never called closeDocument.
        try {
            closeDocument();
        } finally {
            super.finalize();
        }
    }


    private native void closeDocumentInternal(long globals);

    /**
     * Only closeDocumentInternal takes the handle as an argument; the other natives pass none.
     */
    private native int getPageCountsInternal();

    private native boolean needsPasswordInternal();

    private native boolean verifyPasswordInternal(@NonNull String password);

    private native long openDocumentInternal(@NonNull String filePath);

    private native RectF[] getFixedWidgetAreaInternal(int page, float zoom);

    private native ArrayList<VerifySignatureResult> verifySealInternal(int page, float pageX, float pageY, List<String> serverRootCerts, List<String> errorRootCerts);

    private native ArrayList<VerifySignatureResult> verifyAllSealInternal(List<String> serverRootCerts, List<String> errorRootCerts);

    private native long signInternal(String dest, String reason, String location, String contact, int freeZone, int signType,
                                     Position[] positions, byte[] sealImage, @Nullable byte[] sm2ZValue,
                                     SignatureHandle signHandle);

    /**
     * The size getters and renderPageInternal that follow take no page number and are only called
     * right after this.
     */
    private native void gotoPageInternal(int page);


    private native float getOriginalPageWidthInternal();

    private native float getOriginalPageHeightInternal();

    private native float getPageWidthInternal();

    private native float getPageHeightInternal();

    private native boolean updatePageInternal(Bitmap bitmap, int page, int zoomLeft, int zoomTop, int zoomWidth, int zoomHeight, int viewWidth, int viewHeight);

    private native boolean renderPageInternal(Bitmap bitmap, int pageWidth, int pageHeight, int patchLeft, int patchTop, int patchWidth, int patchHeight);

    private native CFCAPDFSignatureWidget[] getSignatureWidgetsInternal(int page, float pageX, float pageY);

    private native int passClickEventInternal(int page, float pageX, float pageY);
}
