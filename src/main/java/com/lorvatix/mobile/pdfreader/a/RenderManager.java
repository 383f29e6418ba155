/*
 * Coordinates page rendering for the whole process. One instance owns a disk-only page cache, a
 * cache queue, a render queue and two background threads. The cache thread sends misses to the
 * render queue, and the render thread renders each task and stores it in the cache. Results of
 * both threads are posted to the main thread. Tasks waiting on a cache key in waitingByKey are
 * sent back to the cache queue by finish, and cancelAll marks matching in-flight tasks as
 * canceled.
 */
package com.lorvatix.mobile.pdfreader.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 该类管理着页面的队列与缓存。
 */
public class RenderManager {

    private static AtomicInteger SEQUENCE = new AtomicInteger(1);
    /**
     * Returns the value and then increments it, so the first call yields 1 and each later call the
     * next integer.
     */
    public static int nextSequence() {
        return SEQUENCE.getAndAdd(1);
    }

    public static RenderManager INSTANCE;
    /**
     * Builds the instance and starts its threads on the first call; later calls return the same
     * instance.
     */
    public static RenderManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RenderManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RenderManager(context);
                    // Sets quit before interrupt so that any existing dispatcher returns from its
                    // take loop instead of continuing.
                    if (INSTANCE.renderDispatcher != null) {
                        INSTANCE.renderDispatcher.quit = true;
                        INSTANCE.renderDispatcher.interrupt();
                    }
                    if (INSTANCE.cacheDispatcher != null) {
                        INSTANCE.cacheDispatcher.quit = true;
                        INSTANCE.cacheDispatcher.interrupt();
                    }
                    // Both threads share the instance's cache and delivery; the cache thread puts
                    // misses into the same renderQueue that the render thread takes from.
                    INSTANCE.renderDispatcher = new RenderDispatcher(
                            INSTANCE.pageCache,
                            INSTANCE.renderer,
                            INSTANCE.renderQueue,
                            INSTANCE.delivery
                    );
                    INSTANCE.renderDispatcher.start();
                    INSTANCE.cacheDispatcher = new CacheDispatcher(
                            INSTANCE.pageCache,
                            INSTANCE.cacheQueue,
                            INSTANCE.renderQueue,
                            INSTANCE.delivery
                    );
                    INSTANCE.cacheDispatcher.start();
                }
            }
        }
        return INSTANCE;
    }

    /** 等待渲染的任务队列。 */
    public final BlockingQueue<RenderTask> renderQueue;
    /** 等待查询缓存的任务队列。 */
    public final BlockingQueue<RenderTask> cacheQueue;
    /** 记录了所有正在执行的任务。 */
    public final Set<RenderTask> inFlight;
    /** 记录了所有等待中的任务。 */
    public final Map<String, Queue<RenderTask>> waitingByKey;

    private final PageCache pageCache;
    private final PageRenderer renderer;
    private final ResultDelivery delivery;

    private CacheDispatcher cacheDispatcher;
    private RenderDispatcher renderDispatcher;

    private RenderManager(Context context) {
        // Set up the cache backing store.
        CacheConfig cacheConfig = new CacheConfig(context, "Bitmap");
        // Only the disk layer is used, and pages are stored in the Bitmap subdirectory of the
        // cache directory.
        cacheConfig.memoryEnabled = false;
        pageCache = new DiskMemoryPageCache(cacheConfig);

        renderQueue = new LinkedBlockingQueue<RenderTask>();
        cacheQueue = new LinkedBlockingQueue<RenderTask>();
        inFlight = new HashSet<RenderTask>();
        waitingByKey = new HashMap<String, Queue<RenderTask>>();
        renderer = new PagePatchRenderer();
        // Results are posted to the main looper, so callbacks run on the UI thread.
        delivery = new HandlerResultDelivery(new Handler(Looper.getMainLooper()));
    }

    /**
     * Reached through RenderTask.mark when a task ends. For a cacheable task, the whole waiting
     * queue for its key is removed and added to the cache queue in order, so three waiters on one
     * key go back to the cache thread one after another and can hit the entry just stored.
     */
    final void finish(RenderTask request) {
        // Remove from the set of requests currently being processed.
        synchronized (inFlight) {
            inFlight.remove(request);
        }

        if (request.isCacheable()) {
            synchronized (waitingByKey) {
                String cacheKey = request.cacheKey;
                Queue<RenderTask> waitingRequests = waitingByKey.remove(cacheKey);
                if (waitingRequests != null) {
                    // Process all queued up requests. They won't be considered as in flight, but
                    // that's not a problem as the cache has been primed by 'request'.
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    /**
     * Only tasks in inFlight are checked, with its lock held. cancel clears the callback and sets
     * canceled, so a dispatcher drops the task or the delivery skips it.
     */
    public final void cancelAll(TaskFilter filter) {
        synchronized (inFlight) {
            for (RenderTask request: inFlight) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /** A simple predicate or filter interface for RenderTasks, for use with
     * {@link RenderManager#cancelAll(TaskFilter)}.
     */
    public interface TaskFilter {
        /**
         * @return {@code true} 如果应取消给定的{@code request}
         */
        boolean apply(RenderTask request);
    }

}
