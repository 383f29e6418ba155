/*
 * Static helpers for screen size, dp-to-pixel conversion, error text, accessibility state and
 * tablet detection. Each DisplayUtil instance is also a stopwatch built on System.nanoTime: it
 * starts at construction and restarts with resetTimer.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import com.lorvatix.mobile.sipcryptor.SipCryptor;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, double dpValue) {
        double density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, 1 dp at density 2.625 gives 3.125, which becomes 3.
        return (int) ((dpValue * density) + 0.5);
    }

    public static int dpToPxInt(Context context, int dpValue) {
        // Uses the same rounding with a float offset; for example, 12 dp at density 1.5 gives
        // 18.5, which is cast to 18.
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /** Render an error code as a user-facing string. For the password-length code the English text
     *  is returned when {@code language} is 1, the Chinese text otherwise. */
    public static String getErrorMessage(int errorCode, int language) {
        String msg = null;
        switch (errorCode) {
            // This is the only code with fixed text; every other code goes through
            // SipCryptor.getErrorMessage with both values.
            case 537071617:
                if (language == 1) {
                    msg = "password length is out of range";
                } else {
                    msg = "密码长度不在有效范围内";
                }
                break;
            default:
                // SipCryptor takes the language first, the reverse of this method's own parameter
                // order.
                msg = SipCryptor.getErrorMessage(language, errorCode);
                break;
        }
        return msg;
    }

    /** Whether platform accessibility is currently active. */
    public static boolean isAccessibilityEnabled(AccessibilityManager accessibilityManager) {
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    public static boolean isTablet(Context context) {
        // A device counts as a tablet only if it has a large or xlarge screen layout and its
        // physical diagonal is at least 6.5 inches.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The pixel count divided by dpi gives inches with their fraction kept; for example,
            // 1600/213 ≈ 7.51 and 2560/213 ≈ 12.02 give a diagonal of about 14.2 inches.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            // Compute screen size
            double screenInches = Math.sqrt(x+y);
            if(screenInches >= 6.5d) {
                return true;
            }
        }
        return false;
    }

    private long startNanos;

    public DisplayUtil() {
        this.startNanos = System.nanoTime();
    }

    public void resetTimer() {
        this.startNanos = System.nanoTime();
    }

    public long elapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    public long elapsedMillis() {
        // Integer division truncates, so 1,999,999 ns is reported as 1 ms.
        return elapsedNanos() / 1000000;
    }

}
