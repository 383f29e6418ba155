package com.lorvatix.mobile.pdfreader.util;

/**
 * Rounding and comparison of floats.
 */
public final class FloatUtil {

    /** Tolerance of approxEquals, in layout units and zoom levels. */
    private static final float APPROX_DELTA = 0.001f;
    /** Tolerance of isEqual. */
    private static final float EQUAL_DELTA = 1e-6f;
    /** Relative tolerance of almostEqual. */
    private static final float RELATIVE_DELTA = 1e-5f;

    private FloatUtil() {
    }

    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * -1, 0 or 1; values within isEqual of 0 count as 0.
     */
    public static int signum(float value) {
        if (isEqual(value, 0f)) {
            return 0;
        }
        return value > 0 ? 1 : -1;
    }

    /**
     * A scroll offset is at most 0; a positive one only centres a small document, which starts at
     * offset 0.
     */
    public static float normalizeOffset(float offset) {
        return Math.min(offset, 0f);
    }

    public static boolean approxEquals(float a, float b) {
        return Math.abs(a - b) <= APPROX_DELTA;
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) <= EQUAL_DELTA;
    }

    /**
     * Equal within a tolerance relative to the larger magnitude.
     */
    public static boolean almostEqual(float a, float b) {
        return Math.abs(a - b) <= RELATIVE_DELTA * Math.max(Math.abs(a), Math.abs(b));
    }
}
