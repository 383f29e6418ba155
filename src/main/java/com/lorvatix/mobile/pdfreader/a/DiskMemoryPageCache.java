/*
 * Two-level page cache: an optional in-memory LRU keyed by string, and a disk LRU that stores each
 * page encoded with the config's format and quality. init must run first, because it builds both
 * layers and does so once. Reads check memory and then disk, while writes and removals touch both
 * layers. Each layer has its own lock, so the memory layer is released before any disk work
 * starts. Disk readers wait on the disk lock until init has cleared the initializing flag.
 */
package com.lorvatix.mobile.pdfreader.a;

import android.util.LruCache;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.DiskLruCache;
import com.lorvatix.mobile.pdfreader.util.IoUtil;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DiskMemoryPageCache implements PageCache {

    private final Object diskLock  = new Object();
    private final Object memoryLock = new Object();

    private final CacheConfig config;
    private DiskLruCache diskCache;
    private LruCache<String, CFCAPDFPage> memoryCache;
    private boolean diskInitializing;
    /**
     * Lets init run its body once, even when it is called from several threads.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);

    public DiskMemoryPageCache(CacheConfig config) {
        this.config = config;
    }

    @Override
    public void init() {
        if (initStarted.compareAndSet(false, true)) {
            if (config.memoryEnabled) {
                LogFacade.debug("Cache", "Memory cache created (size = " + config.memorySize + ")");
                synchronized (memoryLock) {
                    // Capacity is config.memorySize, counted in the kilobyte units that sizeOf
                    // returns.
                    memoryCache = new LruCache<String, CFCAPDFPage>(config.memorySize) {
                        @Override
                        protected int sizeOf(String key, CFCAPDFPage page) {
                            // The cache size will be measured in kilobytes rather than
                            // number of items.
                            int pageSize = (page.getPageBytes() / 1024);
                            // A 500-byte page gives 500 / 1024 = 0 and is counted as 1, so even
                            // tiny pages use up capacity; a 3000-byte page counts as 2.
                            return pageSize == 0 ? 1 : pageSize;
                        }
                    };
                }
            }

            synchronized (diskLock) {
                // A missing or closed disk cache is opened again; an open one is kept as it is.
                final boolean uninitialized = diskCache == null || diskCache.isClosed();
                if (uninitialized) {
                    File directory = config.directory;
                    if (directory != null && config.diskEnabled) {
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        long usableSpace = directory.getUsableSpace();
                        // The disk layer opens only when the volume has more free space than its
                        // whole budget (30 MB by default); otherwise diskCache stays null and disk
                        // reads and writes are skipped.
                        if (usableSpace > config.diskSize) {
                            try {
                                diskCache = DiskLruCache.open(directory, config.diskSize);
                                LogFacade.debug("Cache", "Disk cache initialized");
                            } catch (IOException e) {
                                // Clearing the directory means later checks of this config see no
                                // directory for the disk cache that failed to open.
                                config.directory = null;
                                LogFacade.error("Cache", "initDiskCache - " + e);
                            }
                        }
                    }
                }
                // Reached whether or not the disk cache opened, so readers blocked in getFromDisk
                // are released in every case.
                diskInitializing = false;
                diskLock.notifyAll();
            }
        }
    }

    @Override
    public CFCAPDFPage get(String key) {
        CFCAPDFPage page = null;
        if (config.memoryEnabled) {
            page = getFromMemory(key);
        }
        // A memory miss, or a disabled memory layer, falls through to disk; a disk miss or read
        // error returns null.
        return page == null ? getFromDisk(key) : page;
    }

    @Override
    public void put(String key, CFCAPDFPage page) {
        // A null key or page is ignored, and neither layer is touched.
        if (null == key || null == page) {
            return;
        }
        if (config.memoryEnabled) {
            synchronized (memoryLock) {
                if (memoryCache != null) {
                    memoryCache.put(key, page);
                }
            }
        }
        synchronized (diskLock) {
            if (diskCache != null) {
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    // Only a key with no disk entry is written; an existing entry is kept
                    // unchanged and its snapshot closed.
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(key);
                        // With no editor for the key, the disk write is skipped.
                        if (editor != null) {
                            out = editor.newOutputStream();
                            // An encoding that throws aborts the edit too, or the key stays locked.
                            try {
                                page.writeToStream(config.format, config.quality, out);
                            } catch (Exception e) {
                                editor.abort();
                                throw e;
                            }
                            // A write that reported errors is aborted and its key removed, so no
                            // partial entry can be read back.
                            if (editor.hasErrors) {
                                editor.abort();
                                diskCache.remove(key);
                            } else {
                                editor.commit();
                            }
                            out.close();
                        }
                    } else {
                        snapshot.close();
                    }
                } catch (IOException e) {
                    LogFacade.error("Cache", "putBitmapToCache - " + e);
                } catch (Exception e) {
                    LogFacade.error("Cache", "putBitmapToCache - " + e);
                } finally {
                    // Closes the stream on the paths that threw before the explicit close above.
                    IoUtil.closeQuietly(out);
                }
            }
        }
    }

    @Override
    public void remove(String key) {
        if (key == null) {
            return;
        }
        if (config.memoryEnabled) {
            synchronized (memoryLock) {
                if (memoryCache != null) {
                    memoryCache.remove(key);
                }
            }
        }
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    diskCache.remove(key);
                } catch (IOException e) {
                    LogFacade.error("Cache", "putBitmapToCache - " + e);
                }
            }
        }
    }

    private CFCAPDFPage getFromMemory(String key) {
        CFCAPDFPage page = null;
        synchronized (memoryLock) {
            if (memoryCache != null) {
                page = memoryCache.get(key);
            }
        }
        if (page != null) {
            LogFacade.debug("Cache", "Memory cache hit");
        }
        return page;
    }

    private CFCAPDFPage getFromDisk(String key) {

        CFCAPDFPage page = null;

        synchronized (diskLock) {
            // Wait while disk cache is started from background thread
            while (diskInitializing) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            if (diskCache != null) {
                DiskLruCache.Snapshot snapshot = null;
                try {
                    snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        LogFacade.debug("Cache", "Disk Cache hit");
                        // Decodes the page from the entry's first stream, which is where put
                        // writes the encoded page.
                        final InputStream cacheIn = snapshot.getInputStream(0);
                        if (cacheIn != null) {
                            page = CFCAPDFPage.readFromStream(cacheIn);
                        }
                    }
                } catch (IOException e) {
                    LogFacade.error("Cache", "getPageFromDiskCache - " + e);
                } finally {
                    // The snapshot is closed on every path, including read errors, so the entry is
                    // released.
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        }
        return page;
    }

}
