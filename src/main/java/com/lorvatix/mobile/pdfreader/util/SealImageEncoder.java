package com.lorvatix.mobile.pdfreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * Turns an encoded seal image (PNG, JPEG, ...) into the raw pixels the seal is drawn from.
 */
public final class SealImageEncoder {

    private SealImageEncoder() {
    }

    /**
     * Decodes image and scales it to width x height. The result holds four bytes per pixel, R, G,
     * B and A, row by row from the top left, without padding.
     */
    public static byte[] encode(byte[] image, int width, int height) {
        Preconditions.checkNotNull(image, "sealImage is null");
        Preconditions.checkArgument(width > 0 && height > 0, "The seal area is empty");
        Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
        Preconditions.checkArgument(decoded != null, "The seal image can not be decoded");
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // Unpremultiplied ARGB ints, turned into R, G, B, A bytes.
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgba = ByteBuffer.allocate(pixels.length * 4);
        for (int pixel : pixels) {
            rgba.putInt((pixel << 8) | (pixel >>> 24));
        }
        if (scaled != decoded) {
            scaled.recycle();
        }
        decoded.recycle();
        return rgba.array();
    }
}
