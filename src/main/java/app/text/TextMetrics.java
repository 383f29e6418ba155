package app.text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

/** Caches the measured height of a sample glyph for each {@code (char, textSize, typeface)} combination
 *  of the default, default bold and monospace typefaces.
 *  The sample is 'm' for text starting with a lowercase letter, '8' for a digit and 'M' otherwise. */
public final class TextMetrics {

    /**
     * The sample glyphs are kept as one-element arrays so they can go straight to
     * Paint.getTextBounds(char[], int, int, Rect) without allocating per call.
     */
    private static final char[] upperChars = new char[]{ 'M' };
    private static final char[] lowerChars = new char[]{ 'm' };
    private static final char[] digitChars = new char[]{ '8' };

    private static final SparseArray<Float> heightCache = new SparseArray<>();
    private static final Rect tmpBounds = new Rect();

    public static float measureHeight(Paint paint, String text) {
        char ch;
        char[] chars;
        // Null or empty text measures 'M', the same as text starting with anything other than an
        // ASCII lowercase letter or digit.
        if(TextUtils.isEmpty(text)) {
            ch = upperChars[0];
        }
        else{
            ch = text.charAt(0);
        }
        if(ch>='a' && ch<='z'){
            chars = lowerChars;
        }
        else if(ch>='0' && ch<='9'){
            chars = digitChars;
        }
        else{
            chars = upperChars;
        }
        return measureCharHeight(chars, paint);
    }

    private static float measureCharHeight(char[] chars, Paint paint) {
        // Example key: 'm' is 109, so 109 << 15 = 3571712; a text size of 40 gives 3571752;
        // DEFAULT_BOLD adds 0x1000 for 3575848.
        int key = chars[0] << 15;
        key += (int)paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        // Only these three typefaces (and none set) have a key; heights of any other are not cached.
        boolean cached = true;
        if(typeface == Typeface.DEFAULT) {
            key += 0;
        }
        else if(typeface == Typeface.DEFAULT_BOLD) {
            key += 0x1000;
        }
        else if(typeface == Typeface.MONOSPACE) {
            key += 0x2000;
        }
        else if(typeface != null) {
            cached = false;
        }
        // The lock also guards the shared static tmpBounds, which getTextBounds writes into, so
        // the measurement must stay inside this block.
        synchronized (heightCache) {
            Float height = cached ? heightCache.get(key) : null;
            if (height != null) {
                return height;
            }
            paint.getTextBounds(chars, 0, 1, tmpBounds);
            float ret = tmpBounds.height();
            if (cached) {
                heightCache.put(key, ret);
            }
            return ret;
        }
    }

}
