package com.lorvatix.mobile.pdfreader.a;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;

/**
 * A store of rendered pages by cache key, shared by the cache and render dispatchers.
 */
public interface PageCache {

    /**
     * Prepares the store; called once on the cache dispatcher's thread before any lookup.
     */
    void init();

    /**
     * The stored page, or null.
     */
    CFCAPDFPage get(String key);

    void put(String key, CFCAPDFPage page);

    void remove(String key);
}
