package com.lorvatix.mobile.library.epaper;

import android.graphics.RectF;

/**
 * Plane geometry for stroke drawing, in surface coordinates.
 */
final class GeometryUtil {
    private GeometryUtil() {
    }

    static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    /**
     * The point at fraction t of the way from a to b: t = 0 gives a, t = 1 gives b.
     */
    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Whether the two rectangles share any area or edge.
     */
    static boolean intersects(RectF a, RectF b) {
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
    }
}
