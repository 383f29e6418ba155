package com.lorvatix.mobile.pdfreader.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * One page-patch render request, passed from the cache queue to the render queue and then to
 * delivery on the main thread.
 */
public class RenderTask implements Cancelable {

    /** 该任务是否可以缓存。 */
    public static final int FLAG_ALLOW_CACHE = 0x1;
    /** 未设置时渲染结果转换为[RGB565]格式。 */
    public static final int FLAG_KEEP_ARGB_8888 = 0x2;

    private final static String LOG_TAG = "h";

    final CFCAPDFDocument document;
    /** the key of this request */
    public final String cacheKey;
    /** Page Description */
    public final CFCAPDFPageInfo pageInfo;
    /** Callback invoked when the render operation finishes. */
    Callback<CFCAPDFPage> callback;
    /** cache order applied to the delivered page */
    public long cacheOrder;

    /**
     * Sequence number of this task.
     */
    public int sequence;

    private final RequestLog log = RequestLog.ENABLED ? new RequestLog() : null;
    public RenderManager manager;
    /** 该任务的各种属性。 */
    int flags = FLAG_ALLOW_CACHE | FLAG_KEEP_ARGB_8888;
    /** True if this request has been canceled. */
    public boolean canceled = false;

    public RenderTask(CFCAPDFDocument document,
               CFCAPDFPageInfo pageInfo,
               Callback<CFCAPDFPage> callback) {
        this.document = document;
        // The key is fileHash.hashCode() * 31 + page key in int arithmetic, which can wrap, shown
        // as unsigned hex. For example, hashCode 1 and page key 5 give 36, or "24"; -1 gives
        // "ffffffff".
        this.pageInfo = pageInfo;
        // 计算缓存Key。
        this.cacheKey = Integer.toHexString(
                document.getFileHash().hashCode() * 31 + pageInfo.getCacheKey());
        this.callback = callback;
    }

    /**
     * Finishes the task in its manager: it leaves inFlight, and waiting duplicates are re-queued.
     * It then dumps the log when logging is on.
     */
    public final void mark(final String marker) {
        if (manager != null) {
            manager.finish(this);
        }
        if (RequestLog.ENABLED) {
            final long threadId = Thread.currentThread().getId();
            // Off the main thread, the marker is added and the log dumped later on the main
            // thread. The thread id is taken first, so the calling thread is still recorded.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        log.addMarker(marker, threadId);
                        log.dump(RenderTask.this.toString());
                    }
                });
                return;
            }

            log.addMarker(marker, threadId);
            log.dump(this.toString());
        }
    }

    /**
     * 设置或清除该请求的标志。
     *
     * @param enable If true, the flag is set; otherwise it is cleared.
     * @param flag flag.
     */
    public final void setFlags(boolean enable, int flag) {
        if (enable) {
            flags = flags | flag;
        } else {
            // Clearing also masks with 0x03, so only the two defined flags can survive. For
            // example, flags 0x3 with flag 0x1 cleared gives 0x2.
            flags = flags & (~flag & 0x03);
        }
    }

    /**
     * @return {@code true} 该请求是否可以被缓存。
     */
    public final boolean isCacheable() {
        return (flags & FLAG_ALLOW_CACHE) != 0;
    }

    final void addLogMarker(String message) {
        if (RequestLog.ENABLED) {
            log.addMarker(message, Thread.currentThread().getId());
        }
    }

    @Override
    public void cancel() {
        // Dropping the callback means a result already posted is not handed to the caller. The
        // canceled flag is checked by both dispatchers and at delivery.
        callback = null;
        canceled = true;
    }

    @Override
    public String toString() {
        return (this.canceled ? "[X] " : "[ ] ")
                + " Task " + sequence + " "
                + pageInfo.toString();
    }

    /**
     * A simple event log that records events that occur during the life of a
     * request. The event log is dumped to logcat when the request finishes.
     * {@code finalize()} checks to ensure that the log has been finished.
     */
    static final class RequestLog {

        /**
         * Whether request event logging is enabled.
         */
        public static final boolean ENABLED = LogFacade.isDebugEnabled();

        static final class LogMarker {
            public final String message;
            public final long threadId;
            public final long timestamp;

            public LogMarker(String message, long thread, long time) {
                this.message = message;
                this.threadId = thread;
                this.timestamp = time;
            }
        }

        private final List<LogMarker> markers = new ArrayList<LogMarker>();
        private boolean finished = false;

        public synchronized void addMarker(String name, long threadId) {
            if (finished) {
                // Once dump() has run, any further marker throws, so a task can be marked only
                // once while logging is on.
                throw new IllegalStateException("Marker added to finished log");
            }

            markers.add(new LogMarker(name, threadId, SystemClock.elapsedRealtime()));
        }

        public synchronized void dump(String header) {
            finished = true;

            long duration = 0;
            if (markers.size() != 0) {
                long firstTime = markers.get(0).timestamp;
                duration = markers.get(markers.size() - 1).timestamp - firstTime;
            }
            // Nothing is printed when the markers span no time. The log still counts as finished.
            if (duration <= 0) {
                return;
            }

            long prevTime = markers.get(0).timestamp;
            LogFacade.debugFormat("PDF_Task", "(%-4d ms) %s", duration, header);
            for (LogMarker marker : markers) {
                long thisTime = marker.timestamp;
                LogFacade.debugFormat("PDF_Task", "(+%-4d) [%2d] %s",
                        (thisTime - prevTime), marker.threadId, marker.message);
                prevTime = thisTime;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Catch requests that have been collected (and hence end-of-lifed)
            // but had no debug output printed for them.
            if (!finished) {
                // A log that was never dumped is dumped when collected, so tasks that never
                // reached mark() still show up.
                dump("Request on the loose");
            }
            super.finalize();
        }
    }
}
