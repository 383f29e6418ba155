/*
 * Keeps rendered pages in two priority queues, an active set and a passive set, with a running
 * size total for each, all guarded by one lock. moveActiveToPassive empties the active queue into
 * the passive one. Before the move it lowers the cache order of pages that fall outside a page
 * range or use another zoom. promoteIfCached brings a matching passive page back into the active
 * queue under a new order, or reorders a page already active. hasFreeSpace compares only the
 * active total with a limit taken from the platform's cache size and clamped to fixed bounds.
 */
package com.lorvatix.mobile.pdfreader;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.FloatUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

final class PageCache {

    /**
     * Guards both queues and both size totals; every public method here takes it before reading or
     * changing them.
     */
    final Object lock = new Object();
    final int maxKBytes;
    /**
     * Sum of getPageKBytes over the pages in each queue, kept in step by moveActiveToPassive and
     * promoteIfCached.
     */
    int passiveKBytes = 0;
    int activeKBytes = 0;
    final PriorityQueue<CFCAPDFPage> activeCache = new PriorityQueue<>(100, new CacheOrderComparator());
    final PriorityQueue<CFCAPDFPage> passiveCache = new PriorityQueue<>(100, new ZoomPriorityComparator());

    /* Pages at zoom 1 sort after the others; otherwise by cache order. */
    static final class ZoomPriorityComparator implements Comparator<CFCAPDFPage> {
        private ZoomPriorityComparator() {
        }

        private int compareByZoom(CFCAPDFPage page, CFCAPDFPage page2) {
            float currentZoom = page.getPageInfo().getZoom();
            float currentZoom2 = page2.getPageInfo().getZoom();
            if (FloatUtil.isEqual(currentZoom, 1.0f) && !FloatUtil.isEqual(currentZoom2, 1.0f)) {
                return 1;
            }
            if (!FloatUtil.isEqual(currentZoom, 1.0f) && FloatUtil.isEqual(currentZoom2, 1.0f)) {
                return -1;
            }
            // When both pages or neither page is at zoom 1, the lower cache order comes first, as
            // in CacheOrderComparator, and equal orders compare as equal.
            if (page.getCacheOrder() != page2.getCacheOrder()) {
                return page.getCacheOrder() > page2.getCacheOrder() ? 1 : -1;
            }
            return 0;
        }

        @Override
        public final int compare(CFCAPDFPage page, CFCAPDFPage page2) {
            return compareByZoom(page, page2);
        }
    }

    /**
     * Sorts by cache order ascending, so the head of the active queue is the page with the lowest
     * order; comparing with > avoids narrowing a long difference to an int.
     */
    static final class CacheOrderComparator implements Comparator<CFCAPDFPage> {
        private CacheOrderComparator() {
        }

        private int compareByOrder(CFCAPDFPage page, CFCAPDFPage page2) {
            if (page.getCacheOrder() == page2.getCacheOrder()) {
                return 0;
            }
            return page.getCacheOrder() > page2.getCacheOrder() ? 1 : -1;
        }

        @Override
        public final int compare(CFCAPDFPage page, CFCAPDFPage page2) {
            return compareByOrder(page, page2);
        }
    }

    public PageCache() {
        this(clampCacheSize(AndroidCompat.getCacheSizeKBytes()));
    }

    private PageCache(int maxKBytes) {
        this.maxKBytes = maxKBytes;
    }

    /**
     * Keeps the platform figure between 20480 and 61440: for example 10000 becomes 20480, 100000
     * becomes 61440, and 30000 passes through unchanged.
     */
    private static int clampCacheSize(int kBytes) {
        if (kBytes <= 20480) {
            return 20480;
        }
        return kBytes >= 61440 ? 61440 : kBytes;
    }

    /**
     * Linear scan that matches with equals on page info; it returns the first hit in the queue's
     * iteration order, or null when nothing matches.
     */
    private static CFCAPDFPage find(PriorityQueue<CFCAPDFPage> queue, CFCAPDFPageInfo info) {
        for (CFCAPDFPage page : queue) {
            if (page.getPageInfo().equals(info)) {
                return page;
            }
        }
        return null;
    }

    public final void moveActiveToPassive(int firstPage, int endPage, float zoom) {
        synchronized (this.lock) {
            for (CFCAPDFPage page : this.activeCache) {
                int pageIndex = page.getPageInfo().getPage();
                boolean sameZoom = FloatUtil.isEqual(page.getPageInfo().getZoom(), zoom);
                // Pages outside the range or at another zoom lose priority
                if (((pageIndex < firstPage || pageIndex >= endPage) || !sameZoom) && page.getCacheOrder() > 1311768467294899695L) {
                    // The guard keeps the lowered order above zero, so pages whose order is
                    // already at or below the offset keep their order.
                    page.setCacheOrder(page.getCacheOrder() - 1311768467294899695L);
                }
            }
            // Demoting must come before this copy, because addAll places each page in the passive
            // heap by its already lowered order; the active total moves across together with the
            // pages.
            this.passiveCache.addAll(this.activeCache);
            this.passiveKBytes += this.activeKBytes;
            this.activeCache.clear();
            this.activeKBytes = 0;
        }
    }

    public final boolean hasFreeSpace() {
        boolean hasSpace;
        synchronized (this.lock) {
            // Only active sizes are compared, so passive pages can push the combined total past
            // maxKBytes without changing this answer.
            hasSpace = this.activeKBytes < this.maxKBytes;
        }
        return hasSpace;
    }

    /**
     * Looks in the passive queue first; a hit there moves to the active queue and its size moves
     * between the two totals. A page found only in the active queue just takes the new order, and
     * false means neither queue holds it.
     */
    public final boolean promoteIfCached(CFCAPDFPageInfo info, long cacheOrder) {
        synchronized (this.lock) {
            CFCAPDFPage page = find(this.passiveCache, info);
            if (page != null) {
                int cacheKBytes = page.getPageKBytes();
                this.passiveCache.remove(page);
                this.passiveKBytes -= cacheKBytes;
                // The order is set after removal and before offer, so the active heap places the
                // page by its new value.
                page.setCacheOrder(cacheOrder);
                this.activeCache.offer(page);
                this.activeKBytes = cacheKBytes + this.activeKBytes;
                return true;
            }
            CFCAPDFPage activePage = find(this.activeCache, info);
            if (activePage != null) {
                activePage.setCacheOrder(cacheOrder);
                return true;
            }
            return false;
        }
    }

    public final List<CFCAPDFPage> getPages() {
        synchronized (this.lock) {
            // Builds a new list with the passive pages first and then the active ones, each in
            // heap iteration order rather than sorted order.
            List<CFCAPDFPage> pages = new ArrayList<>(this.passiveCache);
            pages.addAll(this.activeCache);
            return pages;
        }
    }
}
