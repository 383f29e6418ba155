/*
 * Chooses which page regions the view renders. update turns the scroll offsets into a visible
 * rectangle in document pixels and finds the current page. It asks for every visible page at the
 * current zoom and, if the page cache has room, preloads nearby pages whole at minimum zoom. Each
 * request first tries to promote a cached result and submits a RenderTask only on a miss. Both
 * paths get a timestamp that rises with each page requested.
 */
package com.lorvatix.mobile.pdfreader;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.SystemClock;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.a.RenderTask;
import com.lorvatix.mobile.pdfreader.util.FloatUtil;

final class PagePreloader {
    private CFCAPDFView view;
    private int currentPage;
    private long timestamp;
    private RectF visibleRect;

    private void submitRender(CFCAPDFPageInfo info, float zoom, long timestamp) {
        RenderTask task = new RenderTask(view.pdfDocument, info, view.renderCallback);
        // ARGB_8888 is kept only in best-quality mode, and caching is allowed only for renders at
        // minimum zoom.
        task.setFlags(view.isBestQuality(), RenderTask.FLAG_KEEP_ARGB_8888);
        task.setFlags(isAtMinZoom(zoom), RenderTask.FLAG_ALLOW_CACHE);
        // The same timestamp is passed to promoteIfCached, so cached and new renders share one
        // ordering.
        task.cacheOrder = timestamp;
        view.addRenderTask(task);
    }

    private boolean isAtMinZoom(float zoom) {
        return FloatUtil.almostEqual(zoom, view.getMinZoom());
    }

    private boolean isValidPage(int page) {
        return page >= 0 && page < view.getPageCount();
    }

    private boolean preloadPage(int page, boolean checkVisibility, float zoom) {
        if (!isValidPage(page)) {
            return false;
        }

        float pageWidth = view.pdfDocument.getPageWidth(page);
        float pageHeight = view.pdfDocument.getPageHeight(page);
        float scaledPageWidth = pageWidth * zoom;
        float scaledPageHeight = pageHeight * zoom;
        // The page bounds are in zoomed document pixels: vertical layout uses the y offset with x
        // starting at 0, horizontal layout the reverse.
        float yOffset = view.pdfDocument.getPageOffset(page, true) * zoom;
        float xOffset = view.pdfDocument.getPageOffset(page, false) * zoom;

        RectF rectIntersect = new RectF();
        RectF pageBounds = new RectF();

        if (view.isVerticalContinuous()) {
            pageBounds.set(0f, yOffset, scaledPageWidth, yOffset + scaledPageHeight);
        } else {
            pageBounds.set(xOffset, 0f, xOffset + scaledPageWidth, scaledPageHeight);
        }


        // setIntersect leaves rectIntersect empty when there is no overlap; with checkVisibility
        // true such a page continues, and it survives the size test only at minimum zoom.
        if (!rectIntersect.setIntersect(pageBounds, visibleRect) && !checkVisibility) {
            return false;
        }

        // At minimum zoom the whole page is requested; preloadAround always passes the minimum
        // zoom, so preloaded pages are rendered whole.
        if (isAtMinZoom(zoom)) {
            rectIntersect.set(pageBounds);
        }

        // A zero-sized region returns false, which also ends the visible-page loop in
        // countPagesToPreload.
        if (FloatUtil.signum(rectIntersect.width()) == 0
                || FloatUtil.signum(rectIntersect.height()) == 0) {
            return false;
        }

        // Shifts the region into page-local coordinates before it is put into the page info.
        if (view.isVerticalContinuous()) {
            rectIntersect.offset(0.0F, -yOffset);
        } else {
            rectIntersect.offset(-xOffset, 0.0F);
        }

        CFCAPDFPageInfo pageInfo = new CFCAPDFPageInfo(scaledPageWidth, scaledPageHeight, page, rectIntersect, zoom);
        if (!view.pageCache.promoteIfCached(pageInfo, timestamp)) {
            submitRender(pageInfo, zoom, timestamp);
        }

        // Each requested page gets the next timestamp, so pages requested earlier get lower
        // values.
        timestamp++;
        return true;
    }

    /**
     * Walks forward from currentPage, requesting each visible page, and stops at the first invalid
     * or invisible one; the count is the number requested.
     */
    private int countPagesToPreload() {
        int pageCount = 0;
        while (preloadPage(currentPage + pageCount, false, view.getZoom())) {
            pageCount++;
        }
        return pageCount;
    }

    private void preloadAround(int pageCount) {
        Configuration configuration = view.getContext().getResources().getConfiguration();
        // Landscape vertical scrolling preloads no extra pages; every other case adds 2.
        int extraPages = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && view.isVerticalContinuous() ? 0 : 2;
        int pageOffset;
        int maxOffset;
        // Forward example, count 2, extra 2: at minimum zoom j runs 3 down to 2, loading the two
        // pages after the visible ones; at other zooms j runs 3 to 0, so the visible pages are
        // also requested whole.
        if (isScrollingForward()) {
            pageOffset = isAtMinZoom(view.getZoom()) ? pageCount : 0;
            maxOffset = extraPages + pageCount - 1;
            for (int j = maxOffset; j >= pageOffset; j--) {
                int loadPage = currentPage + j;
                // The first preload that requests nothing ends the pass; invalid page numbers are
                // skipped, not treated as failures.
                if (isValidPage(loadPage) && !preloadPage(loadPage, true, view.getMinZoom())) {
                    return;
                }
            }

            return;
        }

        // Backward example, extra 2: k runs -2 to -1 at minimum zoom, and up to count-1 otherwise,
        // so the visible pages are added whole.
        pageOffset = -extraPages;
        maxOffset = isAtMinZoom(view.getZoom()) ? 0 : pageCount;
        for (int k = pageOffset; k < maxOffset; k++) {
            int loadPage = currentPage + k;
            if (isValidPage(loadPage) && !preloadPage(loadPage, true, view.getMinZoom())) {
                return;
            }
        }

    }

    /**
     * No scroll direction counts as forward.
     */
    private boolean isScrollingForward() {
        return view.getScrollDir() == CFCAPDFView.ScrollDir.END
                || view.getScrollDir() == CFCAPDFView.ScrollDir.NONE;
    }

    /**
     * 更新需要加入渲染循环的页
     */
    public final void update() {
        // Scroll offsets are negative as content moves, so negating them gives the visible
        // top-left corner in zoomed document pixels.
        float x = -FloatUtil.round(view.getCurrentXOffset());
        float y = -FloatUtil.round(view.getCurrentYOffset());
        visibleRect.set(x, y, x + (float) view.getWidth(), y + (float) view.getHeight());

        int page;
        if (view.isVerticalContinuous()) {
            // Dividing by zoom converts to unzoomed units before the document looks up the page.
            page = view.pdfDocument.getPage(y / view.zoom, true);
        } else {
            page = view.pdfDocument.getPage(x / view.zoom, false);
        }

        currentPage = page;
        // The large offset puts the visible pages' timestamps above the neighbor-page timestamps
        // set two lines below.
        timestamp = SystemClock.uptimeMillis() + 1311768467294899695L;
        int pageCount = countPagesToPreload();
        timestamp = SystemClock.uptimeMillis() + 1L;
        // Neighbor pages are preloaded only when the page cache reports free space; visible pages
        // are always requested.
        if (view.pageCache.hasFreeSpace()) {
            preloadAround(pageCount);
        }
    }

    public PagePreloader(CFCAPDFView pdfView) {
        view = pdfView;
        visibleRect = new RectF();
    }
}
