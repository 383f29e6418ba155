package com.lorvatix.mobile.pdfreader.a;

import android.os.Process;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.util.concurrent.BlockingQueue;

/**
 * 该类提供了异步渲染功能。
 */
public final class RenderDispatcher extends Thread {

    /** The queue of tasks from where jobs are dispatched */
    private final BlockingQueue<RenderTask> renderQueue;

    /** The renderer for processing requests */
    private final PageRenderer renderer;

    /** The cache used to store page images */
    private final PageCache pageCache;

    /** For posting responses and errors */
    private final ResultDelivery delivery;

    /** Used for telling the dispatcher to die */
    volatile boolean quit;

    public RenderDispatcher(PageCache pageCache,
                            PageRenderer renderer,
                            BlockingQueue<RenderTask> renderQueue,
                            ResultDelivery delivery) {
        this.pageCache = pageCache;
        this.renderer = renderer;
        this.renderQueue = renderQueue;
        this.delivery = delivery;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Each task is rendered, cached when allowed, then delivered. A canceled task is finished
        // without rendering.
        while (true) {
            RenderTask request;
            try {
                // Take a request from the queue.
                request = renderQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }

            try {
                request.addLogMarker("render-queue-take");
                // Skip the request if it has been
                // canceled.
                if (request.canceled) {
                    request.mark("render-discard-canceled");
                    // mark() finishes the task, releasing duplicates that wait on its cache key.
                    continue;
                }
                // Perform the render request, then write to cache.
                final CFCAPDFPage page = renderer.render(request);
                request.addLogMarker("render-complete");

                // Write to cache if applicable.
                if (request.isCacheable() && page != null && page.getRenderedBitmap() != null) {
                    pageCache.put(request.cacheKey, page);
                }

                // Post the response back.
                delivery.deliver(request, Result.success(page));

            } catch (Exception e) {
                LogFacade.error("CFCA-PDF", "Unhandled exception - "+ e);
                // A failure goes to the callback as an error result, and the thread keeps taking
                // tasks.
                delivery.deliver(request, Result.error(e));
            }
        }
    }

}
