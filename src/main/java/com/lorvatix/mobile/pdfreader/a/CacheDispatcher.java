package com.lorvatix.mobile.pdfreader.a;

import android.os.Process;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.util.concurrent.BlockingQueue;

/**
 * Background thread that checks the cache for each queued task. A hit is delivered directly. A
 * miss is forwarded to the render queue for RenderDispatcher.
 */
public class CacheDispatcher extends Thread {

    private final static String LOG_TAG = CacheDispatcher.class.getSimpleName();

    /** The queue of tasks from where jobs are dispatched */
    private final BlockingQueue<RenderTask> cacheQueue;

    /** The queue of tasks from where jobs are pushed */
    private final BlockingQueue<RenderTask> renderQueue;

    /** The cache used to store page images */
    private final PageCache pageCache;

    /** Delivery interface for returning results */
    private final ResultDelivery delivery;

    /** Used for telling the dispatcher to die */
    volatile boolean quit = false;

    public CacheDispatcher(PageCache pageCache, BlockingQueue<RenderTask> cacheQueue,
                           BlockingQueue<RenderTask> renderQueue, ResultDelivery delivery) {
        this.pageCache = pageCache;
        this.cacheQueue = cacheQueue;
        this.renderQueue = renderQueue;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        // Background priority keeps cache lookups from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Make a blocking call to initialize the cache.
        pageCache.init();

        while (true) {
            final RenderTask request;
            try {
                // Get a request from the cache triage queue, blocking until
                // one is available.
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    return;
                }
                // An interrupt without quit set just returns to waiting on the queue.
                continue;
            }

            try {
                request.addLogMarker("cache-queue-take");

                // Attempt to retrieve this item from cache.
                // Drop the request at this step if has been
                // canceled.
                if (request.canceled) {
                    request.mark("cache-discard-canceled");
                    // mark() finishes the task through its manager, so duplicates waiting on the
                    // same key are released.
                    continue;
                }

                CFCAPDFPage entry = pageCache.get(request.cacheKey);
                if (entry == null) {
                    request.addLogMarker("cache-miss");
                    // Cache miss; send off to the render dispatcher.
                    renderQueue.put(request);
                    continue;
                }

                // We have a cache hit; deliver it back.
                request.addLogMarker("cache-hit");
                delivery.deliver(request, Result.success(entry));
            } catch (Exception e) {
                LogFacade.errorWithCause(LOG_TAG, "Unhandled exception - " + e.getLocalizedMessage(), e);
                request.addLogMarker("cache-exception");
                // The failure is delivered as an error, which also releases the duplicates waiting
                // on the key. The entry is removed so the same key is not read again next time.
                delivery.deliver(request, Result.error(e));
                pageCache.remove(request.cacheKey);
            }
        }
    }

}
