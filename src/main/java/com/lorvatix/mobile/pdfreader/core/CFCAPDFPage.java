/*
 * Holds one rendered page patch for a cache: its CFCAPDFPageInfo key, the fixed widget rectangles
 * at that zoom, and the bitmap. writeToStream and readFromStream share one layout: the page info,
 * an 8-byte little-endian widget count, four little-endian floats per widget, then the compressed
 * bitmap to the end of the stream. Size helpers report memory cost, and equality and hashing use
 * only the page info.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.LittleEndianStreams;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CFCAPDFPage {

    /**
     * Fixed overhead added to every page's byte count, and the whole cost when there is no usable
     * bitmap.
     */
    private static final int OTHERS_MAX_SIZE = 1024;

    private final CFCAPDFPageInfo pageInfo;
    private final RectF[] fixedWidgets;
    private final Bitmap renderedBitmap;

    /**
     * Order value set by the caller; it is not part of equals or the stream format.
     */
    private long cacheOrder;

    private CFCAPDFPage(CFCAPDFPageInfo pageInfo, RectF[] fixedWidgets, Bitmap renderedBitmap) {
        this.pageInfo = pageInfo;
        this.fixedWidgets = fixedWidgets;
        this.renderedBitmap = renderedBitmap;
    }

    /**
     * fixedWidgets may be null here, while pageInfo and the bitmap must not be.
     */
    public static CFCAPDFPage newInstance(CFCAPDFPageInfo pageInfo, RectF[] fixedWidgets, Bitmap renderedBitmap) {
        Preconditions.checkNotNull(pageInfo);
        Preconditions.checkNotNull(renderedBitmap);
        return new CFCAPDFPage(pageInfo, fixedWidgets, renderedBitmap);
    }

    public static CFCAPDFPage readFromStream(InputStream inputStream) throws IOException {
        CFCAPDFPageInfo pageInfo = CFCAPDFPageInfo.readFromStream(inputStream);
        RectF[] fixedWidgets = null;
        // the widget count is stored as a little-endian 64-bit value
        int size = (int) ((LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL)
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 8
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 16
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 24
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 32
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 40
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 48
                | (LittleEndianStreams.readUnsignedByte(inputStream) & 0xffL) << 56);
        // A zero count, including one written for a null array, reads back as the shared empty
        // array, so a null widget array comes back non-null.
        if (size == 0) {
            fixedWidgets = AndroidCompat.EMPTY_RECTS;
        } else {
            fixedWidgets = new RectF[size];
            for (int i = 0; i < size; i++) {
                fixedWidgets[i] = new RectF(LittleEndianStreams.readFloat(inputStream), LittleEndianStreams.readFloat(inputStream), LittleEndianStreams.readFloat(inputStream), LittleEndianStreams.readFloat(inputStream));
            }
        }
        // The bitmap takes the rest of the stream; if decoding fails the null reaches the
        // checkNotNull in newInstance.
        Bitmap renderedBitmap = BitmapFactory.decodeStream(inputStream);
        return newInstance(pageInfo, fixedWidgets, renderedBitmap);
    }

    public void writeToStream(Bitmap.CompressFormat compressFormat, int quality, OutputStream outputStream) throws IOException {
        pageInfo.writeToStream(outputStream);
        // Null and empty arrays are both written as a count of 0 with no rectangles following.
        if (fixedWidgets != null && fixedWidgets.length != 0) {
            LittleEndianStreams.writeLong(outputStream, fixedWidgets.length);
            for (RectF area : fixedWidgets) {
                LittleEndianStreams.writeFloat(outputStream, area.left);
                LittleEndianStreams.writeFloat(outputStream, area.top);
                LittleEndianStreams.writeFloat(outputStream, area.right);
                LittleEndianStreams.writeFloat(outputStream, area.bottom);
            }
        } else {
            LittleEndianStreams.writeLong(outputStream, 0L);
        }
        // The bitmap goes last because the reader decodes it from the remaining stream.
        renderedBitmap.compress(compressFormat, quality, outputStream);
    }

    public CFCAPDFPageInfo getPageInfo() {
        return pageInfo;
    }

    public long getCacheOrder() {
        return cacheOrder;
    }

    public void setCacheOrder(long cacheOrder) {
        this.cacheOrder = cacheOrder;
    }

    public RectF[] getFixedWidgets() {
        return fixedWidgets;
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    /**
     * Uses the most exact byte count the platform offers; a 1000x1000 ARGB_8888 bitmap gives
     * 4,000,000 + 1024 = 4,001,024.
     */
    public int getPageBytes() {
        if (renderedBitmap == null || renderedBitmap.isRecycled()) {
            return OTHERS_MAX_SIZE;
        }
        int size = 0;
        if (AndroidCompat.isAllocationByteCountSupported()) {
            size = renderedBitmap.getAllocationByteCount();
        } else if (AndroidCompat.isByteCountSupported()) {
            size = renderedBitmap.getByteCount();
        } else {
            int rowBytes = renderedBitmap.getRowBytes();
            size = rowBytes * renderedBitmap.getHeight();
        }
        return size + OTHERS_MAX_SIZE;
    }

    /**
     * Example: 4,001,024 bytes is 3907.25 KB and returns 3908; 2048 bytes is exactly 2.0 and
     * returns 2.
     */
    public int getPageKBytes() {
        double kBytes = getPageBytes() * 1.0F / 1024.0F;
        // rounds the kilobyte count up
        return (int) (kBytes + 16384.999999999996) - 16384;
    }

    @Override
    public String toString() {
        return "CFCAPDFPage{" +
                "pageInfo=" + pageInfo +
                ", cacheOrder=" + cacheOrder +
                ", bitmapBytes=" + getPageBytes() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two pages are equal whenever their page infos are, whatever their bitmaps, widgets or
        // cache order.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CFCAPDFPage that = (CFCAPDFPage) o;
        return pageInfo != null ? pageInfo.equals(that.pageInfo) : that.pageInfo == null;
    }

    @Override
    public int hashCode() {
        return pageInfo != null ? pageInfo.hashCode() : 0;
    }
}
