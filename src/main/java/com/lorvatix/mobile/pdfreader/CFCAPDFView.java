/*
 * Displays a PDF document inside a RelativeLayout and handles scrolling, zooming, page tracking
 * and drawing of rendered page bitmaps. A Configurator from fromFile collects options and
 * listeners, recycles the view and starts a DocumentLoadTask on the AsyncTask thread pool. The
 * state field gates almost everything: isPdfLoaded is true only in LOADED or SHOWN, and pages are
 * drawn only in SHOWN. Scrolling keeps currentXOffset, currentYOffset and zoom as the canvas
 * translation and scale. refreshRenderWindow cancels render tasks outside the visible page range,
 * renderCallback puts finished pages into the shared PageCache, and onDraw paints them. recycle
 * tears all of this down and returns the view to DEFAULT.
 */
package com.lorvatix.mobile.pdfreader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.listener.OnErrorListener;
import com.lorvatix.mobile.pdfreader.listener.OnLoadCompleteListener;
import com.lorvatix.mobile.pdfreader.listener.OnPageChangeListener;
import com.lorvatix.mobile.pdfreader.listener.OnPageScrollListener;
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener;
import com.lorvatix.mobile.pdfreader.a.RenderManager;
import com.lorvatix.mobile.pdfreader.a.RenderTask;
import com.lorvatix.mobile.pdfreader.scroll.ScrollHandle;
import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.FloatUtil;
import com.lorvatix.mobile.pdfreader.util.Preconditions;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CFCA PDF View
 */
public class CFCAPDFView extends RelativeLayout {

    /**
     * Values for readStyle. Only READ_VERTICAL_CONTINUOUS is ever compared against, so any other
     * value gives the horizontal single-page layout.
     */
    public static final int READ_VERTICAL_CONTINUOUS = 0;
    public static final int READ_HORIZONTAL_SINGLE = 1;
    /**
     * Default for viewBackgroundColor, which onDraw paints before any page. The Configurator uses
     * the same default.
     */
    public static final int BACKGROUND_COLOR = 0xFFB2B2B2;
    public static final int FIXED_WIDGET_COLOR = 0x80444444;
    /**
     * Static, so one setting is shared by every instance. It is changed through
     * setHideReservedSealArea.
     */
    public static boolean HIDE_RESERVED_SEAL_AREA = false;
    CFCAPDFDocument pdfDocument;
    OnErrorListener onErrorListener;
    OnWidgetClickedListener onWidgetClickedListener;
    /**
     * Proportion between 0 and 1 that onSizeChanged scrolls to once layout can be prepared.
     * recycle resets it to 0.
     */
    float defaultPositionProportion;
    PagePreloader pagePreloader;
    ScrollHandle scrollHandle;
    /**
     * Upper bound used by clampPage for every page index that comes from outside or from an
     * offset.
     */
    int pageCount;

    /**
     * START - scrolling in first direction; END - scrolling in second direction; NONE - undefined
     */
    enum ScrollDir {
        NONE,
        START,
        END
    }

    /**
     * The current active scrolling direction
     */
    private ScrollDir scrollDir = ScrollDir.NONE;

    /**
     * View-pixel translation that onDraw applies to the canvas. Scrolling forward makes it more
     * negative, and scrollTo keeps it inside the document bounds.
     */
    float currentXOffset = 0;
    float currentYOffset = 0;
    /**
     * Scale applied on top of the document's own page sizes. getMinZoom and getMaxZoom return 1
     * and 5, but zoomAround stores any value it is given.
     */
    float zoom = 1f;

    /**
     * true if the view has been recycled and holds no loaded document; false otherwise
     */
    private boolean recycled = true;
    /**
     * Current state of the view
     */
    State state = State.DEFAULT;
    /**
     * Index of the first page the render window covers. refreshRenderWindow starts its range here.
     */
    private int currentPage;
    /**
     * The current reading style.
     */
    @ReadStyle
    private int readStyle = READ_VERTICAL_CONTINUOUS;

    private Paint paint;
    private boolean zoomEnabled = true;

    /**
     * Task responsible for asynchronous opening of a PDF document
     */
    private DocumentLoadTask loadTask;
    private int viewBackgroundColor = BACKGROUND_COLOR;
    private RenderManager renderTaskManager;
    private AnimationController scrollController;
    private PdfGestureHandler gestureController;
    private ProgressBar progressBar;
    boolean scrollHandleShown = false;

    /**
     * Whether pages are rendered in the best quality.
     */
    private boolean bestQuality = true;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageScrollListener onPageScrollListener;
    private OnPageChangeListener onPageChangeListener;
    /**
     * Ensures onLoadCompleted fires at most once per load. Configurator.load resets it to false.
     */
    private AtomicBoolean loadCompleted = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted after each size change that prepares a layout, so it can run several times per load.
     * The compareAndSet lets only the first run reach the listener.
     */
    Runnable loadCompletedRunnable = new Runnable() {
        @Override
        public void run() {
            if (onLoadCompleteListener != null) {
                if (pdfDocument != null) {
                    if (loadCompleted.compareAndSet(false, true)) {
                        onLoadCompleteListener.onLoadCompleted(pdfDocument.getPages());
                    }
                }
            }
        }
    };

    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives render results and failures for pages requested through the RenderManager.
     */
    final Callback<CFCAPDFPage> renderCallback = new Callback<CFCAPDFPage>() {
        @Override
        public void onError(Exception exception) {
            LogFacade.errorWithCause("PDFView", "Render pdf page error", exception);
            state = State.ERROR;
            // Cancels tasks, frees every cached bitmap, closes the document and resets offsets and
            // state, all before the error listener is called.
            recycle();
            invalidate();
            if (onErrorListener != null) {
                onErrorListener.onError(exception);
            }
        }

        @Override
        public void onResult(CFCAPDFPage result) {
            // Eviction and insertion happen under cache.lock, the same lock recycle uses, so
            // counters and queues change together.
            PageCache cache = pageCache;
            synchronized (cache.lock) {
                // Evict retired pages until the new page fits into the cache budget
                while (cache.passiveKBytes + cache.activeKBytes >= cache.maxKBytes && !cache.passiveCache.isEmpty()) {
                    CFCAPDFPage evicted = cache.passiveCache.poll();
                    cache.passiveKBytes -= evicted.getPageKBytes();
                    // The evicted page leaves the cache, so its bitmap is freed here. Nothing else
                    // would recycle it.
                    evicted.getRenderedBitmap().recycle();
                }
                cache.activeCache.offer(result);
                cache.activeKBytes += result.getPageKBytes();
            }
            invalidate();
        }
    };
    /**
     * Holds rendered pages in an active and a passive queue with a kilobyte budget. It is shared
     * by renderCallback, refreshRenderWindow, onDraw and recycle.
     */
    PageCache pageCache;

    /**
     * Loading and display state of the view
     */
    enum State {
        DEFAULT,
        LOADED,
        SHOWN,
        ERROR
    }

    /**
     * The index of reading styles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadStyle {
    }

    public CFCAPDFView(Context context) {
        this(context, null);
    }

    /**
     * In edit mode every helper stays null, which is why onDraw and onSizeChanged also return
     * early when isInEditMode is true.
     */
    public CFCAPDFView(Context context, AttributeSet set) {
        super(context, set);

        if (isInEditMode()) {
            return;
        }

        pdfDocument = new CFCAPDFDocument();
        pageCache = new PageCache();
        scrollController = new AnimationController(this);
        gestureController = new PdfGestureHandler(this, scrollController);
        renderTaskManager = RenderManager.getInstance(context);
        paint = new Paint();

        // The spinner is centred and kept hidden until Configurator.load posts
        // showProgressRunnable.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(progressBar, params);
        progressBar.setVisibility(GONE);

        // A ViewGroup skips onDraw by default. Clearing this flag lets onDraw paint the background
        // and pages.
        setWillNotDraw(false);
        // Runs for every view constructed outside edit mode.
        LogFacade.disableLogging();
    }

    /**
     * Makes pageNb the current page and switches to SHOWN, the only state in which onDraw draws
     * pages. It then refreshes the render window, shows the one-based page number on the scroll
     * handle unless the whole document fits, and reports the zero-based page and page count to the
     * listener.
     */
    private void showPage(int pageNb) {
        if (recycled) {
            return;
        }

        // Clamp the page number to the range of the document
        pageNb = clampPage(pageNb);

        currentPage = pageNb;
        state = State.SHOWN;

        refreshRenderWindow();
        if (scrollHandle != null && !documentFitsView()) {
            scrollHandle.setPageNum(currentPage + 1);
        }

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, getPageCount());
        }
    }

    /**
     * Keeps an index within 0 to pageCount - 1. With pageCount 10, -3 becomes 0, 12 becomes 9 and
     * 4 stays 4.
     */
    private int clampPage(int pageNb) {
        if (pageNb <= 0) {
            pageNb = 0;
        } else if (pageNb >= pageCount) {
            pageNb = pageCount - 1;
        }
        return pageNb;
    }

    /**
     * Inverse of toViewPoint. It adds the scrolled distance to the view point, finds the page
     * under it along the scroll axis, and removes the same centring offsets toViewPoint adds. It
     * then divides by zoom and the page's optimal zoom, and also by the original zoom when
     * haveScaled is true. Example: with zoom 2, optimal zoom 1.5 and 300 px into the page, x is
     * 300 / 2 / 1.5 = 100.
     */
    private DocumentPoint documentPointAt(float x, float y, boolean haveScaled) {
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        float realXOffset = -FloatUtil.normalizeOffset(getCurrentXOffset());
        float realYOffset = -FloatUtil.normalizeOffset(getCurrentYOffset());
        x = realXOffset + x;
        y = realYOffset + y;
        float pageX, pageY;
        float xOffset = 0, yOffset = 0;
        int page;

        boolean isVerticalContinuous = isVerticalContinuous();
        if (isVerticalContinuous) {
            // The page lookup works in unzoomed document units, so the position is divided by zoom
            // first.
            page = pdfDocument.getPage(y / zoom, isVerticalContinuous());
        } else {
            page = pdfDocument.getPage(x / zoom, isVerticalContinuous());
        }

        float pageWidth = pdfDocument.getPageWidth(page) * zoom;
        float pageHeight = pdfDocument.getPageHeight(page) * zoom;
        float globalWidth = pdfDocument.getDocumentSize(isVerticalContinuous) * zoom;

        if (isVerticalContinuous) {
            yOffset = pdfDocument.getPageOffset(page, true) * zoom;

            // A page narrower than the view is drawn centred. The same margin is subtracted here
            // so the point lands on the page and not on the gap.
            if (pageWidth < getWidth()) {
                xOffset = (getWidth() - pageWidth) / 2;
            }

            // Centres the whole document when it is shorter than the view along the scroll axis.
            if (globalWidth < getHeight()) {
                yOffset += (getHeight() - globalWidth) / 2;
            }
        } else {
            xOffset = pdfDocument.getPageOffset(page, false) * zoom;

            if (pageHeight < getHeight()) {
                yOffset = (getHeight() - pageHeight) / 2;
            }

            if (globalWidth < getWidth()) {
                xOffset += (getWidth() - globalWidth) / 2;
            }
        }

        pageX = x - xOffset;
        pageY = y - yOffset;

        float optimalZoom = pdfDocument.getOptimalZoom(page);

        if (haveScaled) {
            optimalZoom = optimalZoom * pdfDocument.getOriginalZoom(page);
        }

        pageX = pageX / zoom / optimalZoom;
        pageY = pageY / zoom / optimalZoom;

        // The page size is returned in the same unscaled units as x and y, so callers can compare
        // them directly.
        return new DocumentPoint(pageX, pageY, page, pageWidth / zoom / optimalZoom, pageHeight / zoom / optimalZoom);
    }

    /**
     * Counts the pages between the leading and trailing view edges, inclusive. If the top edge is
     * in page 2 and the bottom edge in page 4, the result is 3. When nothing is loaded it logs and
     * returns 0.
     */
    private int visiblePageCount() {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return 0;
        }
        int count;
        float realXOffset = -FloatUtil.normalizeOffset(getCurrentXOffset());
        float realYOffset = -FloatUtil.normalizeOffset(getCurrentYOffset());
        if (isVerticalContinuous()) {
            float yOffsetTop = realYOffset;
            float yOffsetBottom = realYOffset + getHeight();

            final float fixedYOffsetTop = yOffsetTop / zoom;
            final float fixedYOffsetBottom = yOffsetBottom / zoom;
            count = pdfDocument.getPage(fixedYOffsetBottom, true) - pdfDocument.getPage(fixedYOffsetTop, true) + 1;
        } else {
            float xOffsetLeft = realXOffset;
            float xOffsetRight = realXOffset + getWidth();

            final float fixedXOffsetLeft = xOffsetLeft / zoom;
            final float fixedXOffsetRight = xOffsetRight / zoom;
            count = pdfDocument.getPage(fixedXOffsetRight, false) - pdfDocument.getPage(fixedXOffsetLeft, false) + 1;
        }
        return count;
    }

    /**
     * True only in LOADED, not SHOWN. updateCurrentPage uses it to force the first showPage after
     * loading.
     */
    private boolean isStateLoaded() {
        return state == State.LOADED;
    }

    public static Configurator fromFile(File pdfFile) {
        return new Configurator(pdfFile);
    }

    /**
     * Returns a fixed version string and does not depend on any loaded document.
     */
    public static String getVersion() {
        return "6.1.4.1";
    }

    /**
     * Takes an offset in the same form as currentXOffset or currentYOffset. It negates the
     * normalized value and divides by zoom to get the position in document units. It logs and
     * returns 0 when nothing is loaded.
     */
    final int pageAtOffset(float offset, boolean verticalContinuous) {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return 0;
        }
        float realOffset = -FloatUtil.normalizeOffset(offset);
        return pdfDocument.getPage(realOffset / zoom, verticalContinuous);
    }

    private void setScrollHandle(ScrollHandle handle) {
        scrollHandle = handle;
    }

    /**
     * Cancels render tasks of pages outside the visible range, retires cached pages
     * and redraws the view.
     */
    final void refreshRenderWindow() {
        // The window is currentPage up to, but not including, currentPage + visibleCount. When
        // nothing is loaded visiblePageCount returns 0, the window is empty and every task is
        // cancelled.
        final int visibleCount = visiblePageCount();
        final int firstPage = currentPage;
        final int lastPage = firstPage + visibleCount;
        renderTaskManager.cancelAll(new RenderManager.TaskFilter() {
            @Override
            public boolean apply(RenderTask task) {
                int taskPage = task.pageInfo.getPage();
                // Uncacheable tasks are always cancelled. Cacheable ones survive only inside the
                // window, so with currentPage 3 and two visible pages a task for page 5 is
                // cancelled.
                return !task.isCacheable() || taskPage < firstPage || taskPage >= lastPage;
            }
        });
        // Active pages outside the window are retired to the passive queue, where renderCallback
        // can later evict them.
        pageCache.moveActiveToPassive(firstPage, lastPage, getMinZoom());
        // pagePreloader is not created in the constructor. It must be set before the first
        // refresh.
        pagePreloader.update();
        invalidate();
    }

    /**
     * Clamps the requested offsets to the document bounds, records the scroll direction, stores
     * the offsets and notifies the scroll handle and listener. It does not change currentPage.
     * Callers use updateCurrentPage for that.
     */
    final void scrollTo(float newXOffset, float newYOffset, boolean updateScrollHandle) {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return;
        }
        ScrollDir newScrollDir;

        if (isVerticalContinuous()) {
            int execPage = pageAtOffset(newYOffset, true);
            float pageWidth = pdfDocument.getPageWidth(execPage);
            // xOffset
            if (zoom * pageWidth < getWidth()) {
                newXOffset = 0;
            } else if (newXOffset > 0) {
                newXOffset = 0;
            } else if (zoom * pageWidth + newXOffset < getWidth()) {
                newXOffset = getWidth() - zoom * pageWidth;
            }

            float docWidth = pdfDocument.getDocumentSize(true);
            // Main axis. A document shorter than the view is centred with a positive offset.
            // Otherwise, with view height 1000, zoom 1 and length 3000, the range is -2000 to 0,
            // so a request of -2500 becomes -2000.
            if (zoom * docWidth < getHeight()) {
                newYOffset = (getHeight() - zoom * docWidth) / 2;
            } else if (newYOffset > 0) {
                newYOffset = 0;
            } else if (zoom * docWidth + newYOffset < getHeight()) {
                newYOffset = -zoom * docWidth + getHeight();
            }

            final float yChange = newYOffset - currentYOffset;
            // A decreasing offset means the content moved forward, so it is END. An increasing
            // offset is START.
            if (yChange < 0) {
                newScrollDir = ScrollDir.END;
            } else if (yChange > 0) {
                newScrollDir = ScrollDir.START;
            } else {
                newScrollDir = ScrollDir.NONE;
            }
        } else {
            int execPage = pageAtOffset(newXOffset, false);
            float pageHeight = pdfDocument.getPageHeight(execPage);
            float pageWidth = pdfDocument.getPageWidth(execPage);
            // yOffset
            if (zoom * pageHeight < getHeight()) {
                newYOffset = 0;
            } else if (newYOffset > 0) {
                newYOffset = 0;
            } else if (zoom * pageHeight + newYOffset < getHeight()) {
                newYOffset = getHeight() - zoom * pageHeight;
            }

            float docWidth = pdfDocument.getDocumentSize(false);
            if (zoom * docWidth < getWidth()) {
                newXOffset = (getWidth() - zoom * docWidth) / 2;
            } else if (newXOffset > 0) {
                newXOffset = 0;
            } else if (zoom * docWidth + newXOffset < getWidth()) {
                newXOffset = -zoom * docWidth + getWidth();
            }

            final float xChange = newXOffset - currentXOffset;
            if (xChange < 0) {
                newScrollDir = ScrollDir.END;
            } else if (xChange > 0) {
                newScrollDir = ScrollDir.START;
            } else {
                newScrollDir = ScrollDir.NONE;
            }
        }

        scrollDir = newScrollDir;
        currentXOffset = newXOffset;
        currentYOffset = newYOffset;
        final float positionOffsetProportion = getPositionOffsetProportion();

        if (updateScrollHandle && scrollHandle != null && !documentFitsView()) {
            scrollHandle.setScroll(positionOffsetProportion);
        }
        if (onPageScrollListener != null) {
            // The last argument is true when the proportion is about 1, meaning the end of the
            // document is reached.
            onPageScrollListener.onPageScrolled(getCurrentPage(), positionOffsetProportion, FloatUtil.approxEquals(positionOffsetProportion, 1f));
        }
        invalidate();
    }

    /**
     * Change the zoom level, relative to a pivot point.
     * It will call scrollTo() to make sure the given point stays
     * at the same place on the screen.
     *
     * @param toZoom     The zoom level to apply
     * @param pivotPoint The point that will stay fixed, in view coordinates
     */
    final void zoomAround(float toZoom, PointF pivotPoint) {
        float pointInDocX = pivotPoint.x;
        float pointInDocY = pivotPoint.y;
        final float newZoomLevel = toZoom;
        final float ratio = newZoomLevel / zoom;
        zoom = newZoomLevel;
        final float newPointX = pointInDocX * ratio;
        final float newPointY = pointInDocY * ratio;
        final float deltaX = pivotPoint.x - newPointX;
        final float deltaY = pivotPoint.y - newPointY;
        scrollTo(currentXOffset * ratio + deltaX, currentYOffset * ratio + deltaY, true);
    }

    /**
     * Queues a render task at most once per cache key. It sets the task's manager and sequence
     * number and routes it to renderQueue or cacheQueue. The inFlight lock and the waitingByKey
     * lock are taken one after the other, never nested.
     */
    final void addRenderTask(RenderTask newRenderTask) {
        RenderManager manager = renderTaskManager;
        synchronized (manager.inFlight) {
            // Skip the task if an unfinished one for the same key is already queued
            for (RenderTask task : manager.inFlight) {
                // Because of this check, a task only reaches a key's waiting queue when every
                // earlier in-flight task for that key is cancelled.
                if (task.cacheKey.equals(newRenderTask.cacheKey) && !task.canceled) {
                    return;
                }
            }
            manager.inFlight.add(newRenderTask);
        }
        newRenderTask.manager = manager;
        // Every task gets a fresh number from RenderManager.nextSequence after it passes the
        // duplicate check.
        newRenderTask.sequence = RenderManager.nextSequence();
        // Uncacheable tasks bypass waitingByKey and go straight to the render queue.
        if (!newRenderTask.isCacheable()) {
            manager.renderQueue.add(newRenderTask);
            return;
        }
        synchronized (manager.waitingByKey) {
            String cacheKey = newRenderTask.cacheKey;
            // A key present in waitingByKey means a task for it is already in cacheQueue. Later
            // tasks with that key wait in the key's queue instead of being dispatched again. The
            // first task stores a null value, so the queue is only created when a second task
            // arrives.
            if (manager.waitingByKey.containsKey(cacheKey)) {
                Queue<RenderTask> queue = manager.waitingByKey.get(cacheKey);
                if (queue == null) {
                    queue = new LinkedList<>();
                }
                queue.add(newRenderTask);
                manager.waitingByKey.put(cacheKey, queue);
            } else {
                manager.waitingByKey.put(cacheKey, null);
                manager.cacheQueue.add(newRenderTask);
            }
        }
    }

    /**
     * Calculates the optimal page layout of pdfDocument for the current view size.
     *
     * @return True if {@link #state} is not {@link State#DEFAULT} and the view has a width, otherwise false.
     */
    final boolean prepareLayout() {
        // DEFAULT means no document is loaded. A zero width means the view has not been laid out
        // yet, and calculateOptimal needs real dimensions.
        if (state == State.DEFAULT || getWidth() == 0) {
            return false;
        }
        final float realWidth = getWidth();
        final float realHeight = getHeight();
        // Page sizes are computed for the current reading style, so readStyle must be set before
        // this runs.
        pdfDocument.calculateOptimal(getContext(), realWidth, realHeight, isVerticalContinuous());
        return true;
    }

    /**
     * Shows the page at the current offset, or only refreshes the render window if it is already shown.
     */
    final void updateCurrentPage() {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return;
        }
        float realCurrentOffset = isVerticalContinuous() ? currentYOffset : currentXOffset;
        final float normalizedCurrentOffset = -FloatUtil.normalizeOffset(realCurrentOffset);
        int page = clampPage(pdfDocument.getPage(normalizedCurrentOffset / zoom, isVerticalContinuous()));
        if (page == getCurrentPage() && !isStateLoaded()) {
            refreshRenderWindow();
        } else {
            showPage(page);
        }
    }

    /**
     * Check if the whole document fits into the view.
     */
    public boolean documentFitsView() {
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        float len = pdfDocument.getDocumentSize(isVerticalContinuous());
        return isVerticalContinuous() ? FloatUtil.approxEquals(len, getHeight()) || len < getHeight() :
                FloatUtil.approxEquals(len, getWidth()) || len < getWidth();
    }

    /**
     * Change whether double tap is enabled.
     */
    public void enableDoubletap(boolean enableDoubletap) {
        // Passing null detaches double-tap handling from the gesture detector.
        gestureController.gestureDetector.setOnDoubleTapListener(enableDoubletap ? gestureController : null);
    }

    /**
     * Enable or disable sliding.
     */
    public void enableSwipe(boolean enableSwipe) {
        gestureController.swipeEnabled = enableSwipe;
    }

    /**
     * Returns the current navigation index, starting at 0,
     * (of page currently being shown).
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the current view's horizontal offset to the origin.
     */
    public float getCurrentXOffset() {
        return currentXOffset;
    }

    /**
     * Returns the current view's vertical offset to the origin.
     */
    public float getCurrentYOffset() {
        return currentYOffset;
    }

    /**
     * Fixed bounds. getMinZoom is also passed to moveActiveToPassive in refreshRenderWindow.
     */
    public float getMaxZoom() {
        return 5;
    }

    public float getMinZoom() {
        return 1;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return onLoadCompleteListener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return onPageScrollListener;
    }

    public OnWidgetClickedListener getOnWidgetClickedListener() {
        return onWidgetClickedListener;
    }

    /**
     * Get the page index corresponding to the given position offset proportion.
     */
    public int getPageAtPositionOffsetProportion(float positionOffsetProportion) {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return 0;
        }
        float maxOffset;
        if (isVerticalContinuous()) {
            maxOffset = -(pdfDocument.getDocumentSize(true) * zoom) + getHeight();
            return pageAtOffset(maxOffset * positionOffsetProportion, isVerticalContinuous());
        } else {
            maxOffset = -(pdfDocument.getDocumentSize(false) * zoom) + getWidth();
            return pageAtOffset(maxOffset * positionOffsetProportion, isVerticalContinuous());
        }
    }

    /**
     * Returns the total number of pages.
     */
    public int getPageCount() {
        return pageCount;
    }

    public String getPdfFilePath() {
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        return pdfDocument.getFilePath();
    }

    /**
     * Get the current scroll position as a proportion between 0 and 1.
     */
    public float getPositionOffsetProportion() {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return 0;
        }
        float proportion;
        if (isVerticalContinuous()) {
            if (documentFitsView()) {
                return 1f;
            }
            float docLength = pdfDocument.getDocumentSize(true) * zoom;
            proportion = -currentYOffset / (docLength - getHeight());
        } else {
            if (documentFitsView()) {
                return 1f;
            }
            float docLength = pdfDocument.getDocumentSize(false) * zoom;
            proportion = -currentXOffset / (docLength - getWidth());
        }
        if (proportion <= 0) {
            return 0;
        } else if (proportion >= 1) {
            return 1;
        } else {
            return proportion;
        }
    }

    @ReadStyle
    public int getReadStyle() {
        return readStyle;
    }

    ScrollDir getScrollDir() {
        return scrollDir;
    }

    ScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    /**
     * Get the height of the specified page by index.
     */
    public float getSpecificPageHeight(int pageNb) {
        // The index is clamped first, so out-of-range pages report the first or last page's size
        // scaled by zoom.
        pageNb = clampPage(pageNb);
        return pdfDocument.getPageHeight(pageNb) * zoom;
    }

    /**
     * Get the width of the specified page by index.
     */
    public float getSpecificPageWidth(int pageNb) {
        pageNb = clampPage(pageNb);
        return pdfDocument.getPageWidth(pageNb) * zoom;
    }

    /**
     * Get the total magnification of the current page.
     */
    public float getTotalZoom() {
        // Product of the current page's original and optimal zoom. The interactive zoom field is
        // not included.
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        return pdfDocument.getOriginalZoom(currentPage) * pdfDocument.getOptimalZoom(currentPage);
    }

    public int getViewBackgroundColor() {
        return viewBackgroundColor;
    }

    public float getZoom() {
        return zoom;
    }

    float getZoomAmount() {
        // One and a half times the current zoom, so zoom 2 gives 3.
        return zoom * 1.5f;
    }

    public boolean isBestQuality() {
        return bestQuality;
    }

    public boolean isPasswordProtected() {
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        return pdfDocument.needsPassword();
    }

    /**
     * SHOWN counts as loaded as well, because showPage only runs after loading.
     */
    public boolean isPdfLoaded() {
        return state == State.LOADED || state == State.SHOWN;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean isVerticalContinuous() {
        return readStyle == READ_VERTICAL_CONTINUOUS;
    }

    public boolean isZoomEnable() {
        return zoomEnabled;
    }

    /**
     * This will check if the current zoom level differs from the default zoom level (1).
     */
    public boolean isZooming() {
        // Tolerant float comparison, so tiny drift after animations still counts as the default
        // zoom.
        return !FloatUtil.approxEquals(zoom, 1f);
    }

    /**
     * Jump to the given page immediately.
     */
    public void jumpTo(int page) {
        jumpTo(page, 0f, false);
    }

    /**
     * Jump to the given page with the specified position offset.
     */
    public void jumpTo(int page, float leadOffset, boolean withAnimation) {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return;
        }
        page = clampPage(page);
        boolean verticalContinuous = isVerticalContinuous();
        if (verticalContinuous) {
            float yOffset = -(pdfDocument.getPageOffsetWithoutMargin(page, true) +
                    leadOffset * pdfDocument.getOriginalZoom(page)) * zoom;
            if (!withAnimation) {
                scrollTo(currentXOffset, yOffset, true);
            } else {
                AnimationController animationManager = scrollController;
                float startOffset = currentYOffset;
                // Stops any running animation first so the old and new animators do not both move
                // the offsets.
                animationManager.stopAll();
                animationManager.animator = ValueAnimator.ofFloat(startOffset, yOffset);
                animationManager.animator.setInterpolator(new DecelerateInterpolator());
                animationManager.animator.addUpdateListener(animationManager.new YOffsetListener());
                animationManager.animator.setDuration(400L);
                animationManager.animator.start();
            }
        } else {
            float xOffset = -(pdfDocument.getPageOffsetWithoutMargin(page, false) +
                    leadOffset * pdfDocument.getOriginalZoom(page)) * zoom;
            if (!withAnimation) {
                scrollTo(xOffset, currentYOffset, true);
            } else {
                AnimationController animationManager = scrollController;
                float startOffset = currentXOffset;
                animationManager.stopAll();
                animationManager.animator = ValueAnimator.ofFloat(startOffset, xOffset);
                animationManager.animator.setInterpolator(new DecelerateInterpolator());
                AnimationController.XOffsetListener xAnimation = animationManager.new XOffsetListener();
                animationManager.animator.addUpdateListener(xAnimation);
                // In horizontal mode the same listener also receives animator lifecycle events,
                // not only value updates.
                animationManager.animator.addListener(xAnimation);
                animationManager.animator.setDuration(400L);
                animationManager.animator.start();
            }
        }
        // Runs right away, so currentPage and the page-change listener show the target page before
        // any animation finishes.
        showPage(page);
    }

    /**
     * Jump to the given page, immediately or animated.
     */
    public void jumpTo(int page, boolean withAnimation) {
        jumpTo(page, 0f, withAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        onLoadCompleteListener = null;
        onErrorListener = null;
        onPageChangeListener = null;
        onWidgetClickedListener = null;
        onPageScrollListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        //Draws the default background color.
        canvas.drawColor(this.viewBackgroundColor);

        if (recycled) {
            return;
        }

        if (state != State.SHOWN) {
            return;
        }

        // Draws PDF pages
        float currentXOffset = this.currentXOffset;
        float currentYOffset = this.currentYOffset;
        canvas.translate(currentXOffset, currentYOffset);
        for (CFCAPDFPage part : pageCache.getPages()) {
            Rect rect = part.getPageInfo().getPatch();
            Bitmap renderedBitmap = part.getRenderedBitmap();
            int page = part.getPageInfo().getPage();
            boolean isVerticalContinuous = isVerticalContinuous();

            if (renderedBitmap.isRecycled() || !isPdfLoaded()) {
                continue;
            }

            // Patches rendered at zoom 1 are drawn at any zoom as a stretched fallback. Others are
            // drawn only within 0.01 of the current zoom. A patch at 2 is drawn at 2.005, skipped
            // at 2.5, and a zoom-1 patch is drawn tripled at zoom 3.
            if (!FloatUtil.approxEquals(part.getPageInfo().getZoom(), 1f) &&
                    Math.abs(part.getPageInfo().getZoom() - zoom) >= 0.01) {
                continue;
            }

            float localTranslationX = 0;
            float localTranslationY = 0;
            if (isVerticalContinuous) {
                localTranslationY = pdfDocument.getPageOffset(page, true) * zoom;
            } else {
                localTranslationX = pdfDocument.getPageOffset(page, false) * zoom;
            }

            Rect srcRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
            // The patch rectangle is in pixels at the patch's render zoom. Dividing by that zoom
            // and multiplying by the current one converts it to the current scale.
            float offsetX = rect.left / part.getPageInfo().getZoom() * zoom;
            float offsetY = rect.top / part.getPageInfo().getZoom() * zoom;
            float width = rect.width() / part.getPageInfo().getZoom() * zoom;
            float height = rect.height() / part.getPageInfo().getZoom() * zoom;

            if (isVerticalContinuous) {
                if (width < getWidth()) {
                    offsetX += (getWidth() - width) / 2;
                }
            } else {
                if (height < getHeight()) {
                    offsetY += (getHeight() - height) / 2;
                }
            }

            RectF originalPagePos = new RectF(offsetX, offsetY, offsetX + width, offsetY + height);
            float currentTranslationX = currentXOffset + localTranslationX;
            float currentTranslationY = currentYOffset + localTranslationY;
            // Culling uses view coordinates, adding the total translation to the rectangle before
            // checking it against the view bounds.
            if (originalPagePos.left + currentTranslationX >= getWidth()
                    || currentTranslationX + originalPagePos.right <= 0
                    || originalPagePos.top + currentTranslationY >= getHeight()
                    || currentTranslationY + originalPagePos.bottom <= 0) {
                continue;
            }

            // The page translation is undone after each page so the next one starts from the
            // scroll translation alone.
            canvas.translate(localTranslationX, localTranslationY);
            canvas.drawBitmap(renderedBitmap, srcRect, originalPagePos, paint);
            canvas.translate(-localTranslationX, -localTranslationY);
        }
        canvas.translate(-currentXOffset, -currentYOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (isInEditMode()) {
            return;
        }
        scrollController.stopAll();
        if (prepareLayout()) {
            setPositionOffsetProportion(defaultPositionProportion);
            mainHandler.post(loadCompletedRunnable);
        }
    }

    /**
     * Cancel rendering and the current {@link DocumentLoadTask},
     * recycle the cached page bitmaps and close the {@link CFCAPDFDocument}.
     */
    public void recycle() {
        scrollController.stopAll();
        RenderManager manager = renderTaskManager;
        if (manager != null) {
            synchronized (manager.inFlight) {
                for (RenderTask task : manager.inFlight) {
                    task.cancel();
                }
            }
        }
        if (loadTask != null) {
            // Passing true also interrupts the load task if it is already running.
            loadTask.cancel(true);
        }
        PageCache cache = pageCache;
        synchronized (cache.lock) {
            for (CFCAPDFPage page : cache.passiveCache) {
                page.getRenderedBitmap().recycle();
            }
            cache.passiveCache.clear();
            cache.passiveKBytes = 0;
            for (CFCAPDFPage page : cache.activeCache) {
                page.getRenderedBitmap().recycle();
            }
            cache.activeCache.clear();
            cache.activeKBytes = 0;
        }
        // destroyLayout runs only when the handle was marked shown.
        if (scrollHandle != null && scrollHandleShown) {
            scrollHandle.destroyLayout();
        }
        // pdfDocument is null only for a view built in edit mode.
        if (pdfDocument != null)
            pdfDocument.closeDocument();

        scrollHandle = null;
        scrollHandleShown = false;
        currentYOffset = currentXOffset = 0;
        currentPage = 0;
        defaultPositionProportion = 0;
        zoom = 1f;
        recycled = true;
        state = State.DEFAULT;
    }

    /**
     * Reset zoom without animation.
     */
    public void resetZoom() {
        if (isZooming()) {
            // Zooms back to 1 around the view centre without animation.
            zoomAround(1f, new PointF(getWidth() * 0.5f, getHeight() * 0.5f));
        }
    }

    /**
     * Reset zoom with animation.
     */
    public void resetZoomWithAnimation() {
        if (isZooming()) {
            zoomWithAnimation(1f);
        }
    }

    void setDefaultProportion(float defaultProportion) {
        this.defaultPositionProportion = defaultProportion;
    }

    /**
     * Set an error listener for PDFView,
     * the error listener will be called when the pdf document fails to load or render.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Set a listener for PDFView,
     * the listener will be called when the pdf document has been loaded.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    /**
     * Set a listener for PDFView,
     * The listener will be called when the sliding page changes.
     */
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Set a listener for PDFView,
     * the listener will be called when the page is scrolled.
     */
    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    /**
     * Set a listener for PDFView,
     * the listener will be called when the signature widget be clicked.
     */
    public void setOnWidgetClickedListener(OnWidgetClickedListener onWidgetClickedListener) {
        this.onWidgetClickedListener = onWidgetClickedListener;
    }

    /**
     * Scroll to the specified position proportion, use {@link #isPdfLoaded()} to check loading completed.
     */
    public void setPositionOffsetProportion(float positionOffsetProportion) {
        setPositionOffsetProportion(positionOffsetProportion, true);
    }

    /**
     * Scroll to the specified position proportion, use {@link #isPdfLoaded()} to check loading completed.
     */
    public void setPositionOffsetProportion(float positionOffsetProportion, boolean updateScrollHandle) {
        if (!isPdfLoaded()) {
            LogFacade.error("CFCA-PDF", "The PDF document is not loaded");
            return;
        }
        if (isVerticalContinuous()) {
            float offset = -(pdfDocument.getDocumentSize(true) * zoom) + getHeight();
            scrollTo(currentXOffset, offset * positionOffsetProportion, updateScrollHandle);
        } else {
            int targetPage = getPageAtPositionOffsetProportion(positionOffsetProportion);
            float xOffset = -pdfDocument.getPageOffsetWithoutMargin(targetPage, false) * zoom;
            scrollTo(xOffset, currentYOffset, updateScrollHandle);
        }
        updateCurrentPage();
    }

    /**
     * Set the PDF reading style, refer to {@link #READ_VERTICAL_CONTINUOUS} and {@link #READ_HORIZONTAL_SINGLE}.
     */
    void setReadStyle(@ReadStyle int readStyle) {
        this.readStyle = readStyle;
    }

    void setViewBackgroundColor(int viewBackgroundColor) {
        this.viewBackgroundColor = viewBackgroundColor;
    }

    public void setZoomEnable(boolean enable) {
        zoomEnabled = enable;
    }

    /**
     * Stop the current fling.
     */
    public void stopFling() {
        scrollController.stopFling();
    }

    /**
     * Get the document point for the specified view coordinate.
     */
    public DocumentPoint toDocumentPoint(float xInViewPort, float yInViewPort) {
        return documentPointAt(xInViewPort, yInViewPort, false);
    }

    public DocumentPoint toRealDocumentPoint(float xInViewPort, float yInViewPort) {
        return documentPointAt(xInViewPort, yInViewPort, true);
    }

    /**
     * Get the view coordinates for the specified document point and whether it is the original magnification.
     */
    public PointF toViewPoint(int pageNb, float docX, float docY, boolean needsOriginalZoomFactor) {
        Preconditions.checkState(isPdfLoaded(), "The PDF document is not loaded");
        float realXOffset = -FloatUtil.normalizeOffset(getCurrentXOffset());
        float realYOffset = -FloatUtil.normalizeOffset(getCurrentYOffset());

        boolean isVerticalContinuous = isVerticalContinuous();

        float pageWidth = pdfDocument.getPageWidth(pageNb) * zoom;
        float pageHeight = pdfDocument.getPageHeight(pageNb) * zoom;
        float globalWidth = pdfDocument.getDocumentSize(isVerticalContinuous) * zoom;
        float xOffset = 0, yOffset = 0;

        if (isVerticalContinuous) {
            yOffset = pdfDocument.getPageOffset(pageNb, true) * zoom;

            if (pageWidth < getWidth()) {
                xOffset = (getWidth() - pageWidth) / 2;
            }

            if (globalWidth < getHeight()) {
                yOffset += (getHeight() - globalWidth) / 2;
            }
        } else {
            xOffset = pdfDocument.getPageOffset(pageNb, false) * zoom;

            if (pageHeight < getHeight()) {
                yOffset = (getHeight() - pageHeight) / 2;
            }

            if (globalWidth < getWidth()) {
                xOffset += (getWidth() - globalWidth) / 2;
            }
        }

        float optimalZoom = pdfDocument.getOptimalZoom(pageNb);

        if (needsOriginalZoomFactor) {
            optimalZoom = optimalZoom * pdfDocument.getOriginalZoom(pageNb);
        }

        return new PointF(
                (docX * zoom) * optimalZoom + xOffset - realXOffset,
                (docY * zoom) * optimalZoom + yOffset - realYOffset
        );
    }

    /**
     * Use this method to tell the render process how you want the quality rendered.
     */
    public void useBestQuality(boolean bestQuality) {
        // Only stored here and reported by isBestQuality.
        this.bestQuality = bestQuality;
    }

    /**
     * Zoom to the given zoom level around the center of the view, with animation.
     */
    public void zoomWithAnimation(float newZoom) {
        // The zoom centre is the middle of the view. The animation and the per-frame zoom steps
        // belong to AnimationController.
        scrollController.animateZoom(getWidth() * 0.5f, getHeight() * 0.5f, zoom, newZoom);
    }

    /**
     * Zoom to the given zoom level around the given point, with animation.
     */
    public void zoomWithAnimation(float centerX, float centerY, float newZoom) {
        scrollController.animateZoom(centerX, centerY, zoom, newZoom);
    }

    /**
     * A point in pdf document coordinates.
     */
    public static class DocumentPoint {

        public final float x;

        public final float y;

        public final int page;

        public final float pageWidth;

        public final float pageHeight;

        public DocumentPoint(float x, float y, int page, float pageWidth, float pageHeight) {
            this.x = x;
            this.y = y;
            this.page = page;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
        }

        @Override
        public String toString() {
            return "DocumentPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", page=" + page +
                    ", pageWidth=" + pageWidth +
                    ", pageHeight=" + pageHeight +
                    '}';
        }
    }

    /**
     * The configurator loads the pdf file.
     */
    public static class Configurator {

        private final File file;

        private OnLoadCompleteListener loadCompleteListener;

        private OnErrorListener errorListener;

        private OnPageChangeListener pageChangeListener;

        private OnPageScrollListener pageScrollListener;

        private OnWidgetClickedListener widgetClickedListener;

        private boolean swipeEnabled = true;

        private boolean doubletapEnabled = true;

        private float defaultPosition;

        @ReadStyle
        private int readStyle = READ_VERTICAL_CONTINUOUS;

        /**
         * Null means no password is passed to DocumentLoadTask.
         */
        private String password = null;

        private ScrollHandle scrollHandle = null;

        private boolean zoomEnabled = true;

        private int viewBackgroundColor = BACKGROUND_COLOR;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPositionProportion(float defaultPositionProportion) {
            this.defaultPosition = defaultPositionProportion;
            return this;
        }

        /**
         * You'd better make the view visible to the user after the pdfDocument file is loaded successfully (callback {@link OnLoadCompleteListener}).
         */
        public void load(CFCAPDFView pdfView) {
            Preconditions.checkNotNull(pdfView);
            // Clean resources first
            pdfView.recycle();
            // Set some parameters
            pdfView.setOnPageChangeListener(this.pageChangeListener);
            pdfView.setOnPageScrollListener(this.pageScrollListener);
            pdfView.setOnWidgetClickedListener(this.widgetClickedListener);
            pdfView.enableSwipe(this.swipeEnabled);
            pdfView.enableDoubletap(this.doubletapEnabled);
            pdfView.setZoomEnable(this.zoomEnabled);
            pdfView.setDefaultProportion(this.defaultPosition);
            pdfView.setReadStyle(this.readStyle);
            pdfView.setScrollHandle(this.scrollHandle);
            pdfView.setViewBackgroundColor(viewBackgroundColor);
            // Now, it's started to load the pdf file...
            Preconditions.checkState(pdfView.recycled, "Don't call load on a PDF View without recycling it first.");
            // Posted rather than called directly, so the progress bar changes on the UI thread.
            pdfView.mainHandler.post(pdfView.showProgressRunnable);
            // Reset before the new task starts so this load's completion is reported even if an
            // earlier load already fired.
            pdfView.loadCompleted.set(false);
            pdfView.onLoadCompleteListener = this.loadCompleteListener;
            pdfView.onErrorListener = this.errorListener;
            pdfView.recycled = false;
            // Start decoding document
            DocumentLoadTask task = new DocumentLoadTask(pdfView.pdfDocument, file, password, pdfView);
            pdfView.loadTask = task;
            // The thread pool executor lets this load run without waiting behind other AsyncTasks
            // on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.errorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener loadCompleteListener) {
            this.loadCompleteListener = loadCompleteListener;
            return this;
        }

        /**
         * Set a listener that is called when the current page changes.
         */
        public Configurator onPageChange(OnPageChangeListener pageChangeListener) {
            this.pageChangeListener = pageChangeListener;
            return this;
        }

        /**
         * Call this back when you need to do something when you slide the page.
         */
        public Configurator onPageScroll(OnPageScrollListener pageScrollListener) {
            this.pageScrollListener = pageScrollListener;
            return this;
        }

        /**
         * Call this back when you need to respond to the click event of a signed control.
         */
        public Configurator onSignatureWidgetClicked(OnWidgetClickedListener onWidgetClickedListener) {
            this.widgetClickedListener = onWidgetClickedListener;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.doubletapEnabled = enableDoubletap;
            return this;
        }

        /**
         * Set the password used to open an encrypted document.
         */
        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Set the scroll component.
         */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /**
         * Set whether to enable the sliding listener.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            this.swipeEnabled = enableSwipe;
            return this;
        }

        /**
         * Set whether to enable the zooming listener.
         */
        public Configurator enableZoom(boolean enableZoom) {
            this.zoomEnabled = enableZoom;
            return this;
        }

        /**
         * Set the way the pdf document is read.
         */
        public Configurator setReadStyle(@ReadStyle int readStyle) {
            this.readStyle = readStyle;
            return this;
        }

        public Configurator viewBackgroundColor(int viewBackgroundColor) {
            this.viewBackgroundColor = viewBackgroundColor;
            return this;
        }
    }

    /**
     * @param isHiding true to hide the reserved seal areas, false otherwise.
     */
    public static void setHideReservedSealArea(boolean isHiding) {
        HIDE_RESERVED_SEAL_AREA = isHiding;
    }
}
