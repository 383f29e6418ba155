/*
 * Touch handler for a SipEditText that shows the secure keyboard when a finger lifts, instead of
 * the system keyboard, and consumes every event.
 */
package secure.keyboard.view;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
final class SecureTouchListener implements View.OnTouchListener {

    private SipEditText input;

    SecureTouchListener(SipEditText input) {
        this.input = input;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Down and move events are swallowed here, so only the lift reaches the input.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Keep the system soft keyboard away while the touch is handled
        input.setInputType(InputType.TYPE_NULL);
        input.showKeyboard();
        input.onTouchEvent(event);
        // Restores plain text input once the event has been handled.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        return true;
    }
}
