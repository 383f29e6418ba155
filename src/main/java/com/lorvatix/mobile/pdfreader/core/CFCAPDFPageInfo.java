/*
 * Describes one rendered patch of a page: the page index, the page size it was rendered at, the
 * patch rectangle and the zoom. It serves as the cache key for rendered pages through equals and
 * hashCode and writes itself as seven little-endian ints followed by one float. zoom is stored and
 * serialized but takes no part in equality or hashing.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.util.FloatUtil;
import com.lorvatix.mobile.pdfreader.util.LittleEndianStreams;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CFCAPDFPageInfo {
    private final int page;
    private final int pageWidth;
    private final int pageHeight;
    private final Rect patch;
    private final float zoom;

    /**
     * Parameter order is width, height, page, matching the stream order rather than the field
     * order; a null patch is rejected.
     */
    public CFCAPDFPageInfo(int pageWidth, int pageHeight, int page, Rect patch, float zoom) {
        this.page = page;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.patch = Preconditions.checkNotNull(patch);
        this.zoom = zoom;
    }

    /**
     * Float inputs are converted with FloatUtil.round; a null patch throws a NullPointerException
     * on its first field access.
     */
    public CFCAPDFPageInfo(float pageWidth, float pageHeight, int page, RectF patch, float zoom) {
        this.page = page;
        this.pageWidth = FloatUtil.round(pageWidth);
        this.pageHeight = FloatUtil.round(pageHeight);
        this.patch = new Rect(FloatUtil.round(patch.left), FloatUtil.round(patch.top),
                FloatUtil.round(patch.right), FloatUtil.round(patch.bottom));
        this.zoom = zoom;
    }

    /**
     * Reads the 32 bytes in the order writeToStream writes them: width, height, page, patch left,
     * top, right, bottom, then zoom.
     */
    public static CFCAPDFPageInfo readFromStream(InputStream inputStream) throws IOException {
        int pageWidth = LittleEndianStreams.readInt(inputStream);
        int pageHeight = LittleEndianStreams.readInt(inputStream);
        int page = LittleEndianStreams.readInt(inputStream);
        Rect patch = new Rect(LittleEndianStreams.readInt(inputStream), LittleEndianStreams.readInt(inputStream),
                LittleEndianStreams.readInt(inputStream), LittleEndianStreams.readInt(inputStream));
        float zoom = LittleEndianStreams.readFloat(inputStream);
        return new CFCAPDFPageInfo(pageWidth, pageHeight, page, patch, zoom);
    }

    public void writeToStream(OutputStream outputStream) throws IOException {
        LittleEndianStreams.writeInt(outputStream, pageWidth);
        LittleEndianStreams.writeInt(outputStream, pageHeight);
        LittleEndianStreams.writeInt(outputStream, page);
        LittleEndianStreams.writeInt(outputStream, patch.left);
        LittleEndianStreams.writeInt(outputStream, patch.top);
        LittleEndianStreams.writeInt(outputStream, patch.right);
        LittleEndianStreams.writeInt(outputStream, patch.bottom);
        LittleEndianStreams.writeFloat(outputStream, zoom);
    }

    /**
     * The key is hashCode, so two infos that differ only in zoom share a key and are also equal.
     */
    public int getCacheKey() {
        return hashCode();
    }

    public int getPage() {
        return page;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public Rect getPatch() {
        return patch;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "CFCAPDFPageInfo{" +
                "pageWidth=" + pageWidth +
                ", pageHeight=" + pageHeight +
                ", page=" + page +
                ", patch=" + patch +
                ", zoom=" + zoom +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // zoom is left out here, consistent with hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CFCAPDFPageInfo that = (CFCAPDFPageInfo) o;
        if (pageWidth != that.pageWidth) return false;
        if (pageHeight != that.pageHeight) return false;
        if (page != that.page) return false;
        return patch.equals(that.patch);
    }

    @Override
    public int hashCode() {
        // Example: width 100, height 200, page 0 gives ((100 * 31 + 200) * 31 + 0) * 31 =
        // 3,171,300, plus the patch hash.
        int result = pageWidth;
        result = 31 * result + pageHeight;
        result = 31 * result + page;
        result = 31 * result + patch.hashCode();
        return result;
    }
}
