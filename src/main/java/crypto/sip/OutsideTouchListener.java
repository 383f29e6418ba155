/*
 * Hides the keyboard when a touch lands above it and outside the input field, as reported through
 * the ACTION_OUTSIDE events its window is set to watch.
 */
package crypto.sip;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {
    private SecureKeyboard keyboard;

    OutsideTouchListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            float y = event.getRawY();
            int[] location = new int[2];
            keyboard.rootLayout.getLocationOnScreen(location);
            int[] inputLocation = new int[4];
            if (keyboard.listener != null) {
                inputLocation = keyboard.listener.getLocation();
            }
            // The touch must be above the keyboard's top edge on screen and outside the field's
            // vertical band, which runs from entry 1 to entry 1 plus entry 3. Example: keyboard
            // top 1200 and field at 300 with height 100; a tap at y=350 keeps the keyboard, and a
            // tap at y=600 hides it. With no listener the band is 0 to 0.
            if (keyboard.settings.isOutsideDisappear() && keyboard.shown && y < (float)
                    location[1] &&
                    (y < inputLocation[1] || y > inputLocation[1] + inputLocation[3]))
                keyboard.hideKeyboard();
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
