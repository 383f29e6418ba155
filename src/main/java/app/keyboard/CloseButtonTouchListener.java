package app.keyboard;

import android.view.MotionEvent;
import android.view.View;

import crypto.sip.ThemeColor;

/** Flips the toolbar button between pressed and idle color stops to give immediate touch feedback. */
final class CloseButtonTouchListener implements View.OnTouchListener {

    private KeyboardToolbar toolbar;
    private ThemeColor theme;

    CloseButtonTouchListener(KeyboardToolbar toolbar, ThemeColor theme) {
        this.toolbar = toolbar;
        this.theme = theme;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A locked color is never overwritten by the press feedback.
        if (!toolbar.colorLocked) {
            int pressedAlpha = 0x99;
            int closeButtonColor = theme == ThemeColor.LIGHT ? 0x1953A2 : 0xFFFFFF;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressed state is the theme RGB at alpha 0x99 (153/255, about 60%): on LIGHT
                    // that is 0x991953A2.
                    toolbar.doneButton.setTextColor((pressedAlpha << 24) | (closeButtonColor & 0x00FFFFFF));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel restores full opacity, e.g. 0xFF1953A2 on LIGHT.
                    toolbar.doneButton.setTextColor(0xFF000000 | (closeButtonColor & 0x00FFFFFF));
                    break;
                default:
                    //和其他事件保持一致，返回false
                    return false;
            }
        }
        // Returning false lets the view's own touch handling run, so the click listener still
        // receives the tap.
        return false;
    }
}
