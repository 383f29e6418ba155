/*
 * Holds page cache settings: memory and disk limits, compression format and quality, which layers
 * are on, and the directory used by the disk layer.
 */
package com.lorvatix.mobile.pdfreader.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public final class CacheConfig {

    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Measured in kilobytes, so 5 * 1024 is 5 MB, which matches the per-page kilobyte size used by
     * the memory layer.
     */
    public int memorySize = 5 * 1024; // kb
    public int diskSize = 30 * 1024 * 1024; // byte
    public Bitmap.CompressFormat format = DEFAULT_FORMAT;
    public int quality = 70;

    public boolean memoryEnabled = false;
    public boolean diskEnabled = true;
    public File directory;

    public CacheConfig(Context context, String uniqueName) {
        // Uses the external cache directory when external storage is mounted or not removable, and
        // the app's internal cache directory otherwise.
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !Environment.isExternalStorageRemovable()
                        ? context.getExternalCacheDir().getPath()
                        : context.getCacheDir().getPath();

        directory = new File(cachePath + File.separator + uniqueName);
    }

}
