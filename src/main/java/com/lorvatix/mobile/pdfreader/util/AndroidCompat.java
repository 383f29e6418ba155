package com.lorvatix.mobile.pdfreader.util;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers over the Android and Java APIs.
 */
public final class AndroidCompat {

    /** Shared empty result; never written to. */
    public static final RectF[] EMPTY_RECTS = new RectF[0];

    private AndroidCompat() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The value, or fallback when the value is empty.
     */
    public static String orDefault(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    /**
     * UTF-8 bytes as text; null stays null.
     */
    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static Date convertTime(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(time);
    }

    public static String formatTime(Date time, String pattern) {
        return new SimpleDateFormat(pattern).format(time);
    }

    /**
     * A quarter of the heap this process may use, in kilobytes.
     */
    public static int getCacheSizeKBytes() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
    }

    public static boolean isAllocationByteCountSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isByteCountSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
