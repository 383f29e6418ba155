/*
 * Hover handler for the done label, for users exploring the screen by touch. Entering the label
 * sends a spoken "收起键盘" announcement. Leaving it sends "安全键盘已收起" and then dismisses the keyboard
 * the same way CloseButtonClickListener does. Both handlers read the toolbar's package-private
 * fields, so they always see its current edit text and flags.
 */
package app.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/** Announces the close-button hover/exit transitions for accessibility users by dispatching
 *  accessibility events directly, and closes the keyboard when the hover leaves the button. */
final class CloseButtonHoverListener implements View.OnHoverListener {

    private KeyboardToolbar toolbar;

    CloseButtonHoverListener(KeyboardToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onHover(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // An announcement is sent only when the toolbar's own flag (set through
                // setAccessibilityEnabled) and the system accessibility service are both on.
                // Either one being off skips only the event.
                if (toolbar.accessibilityEnabled && DisplayUtil.isAccessibilityEnabled(toolbar.accessibilityManager)) {
                    AccessibilityEvent ev = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    ev.setEnabled(true);
                    // Class and package names come from the toolbar, not from the label view v, so
                    // the event appears to come from the toolbar.
                    ev.setClassName(toolbar.getClass().getName());
                    ev.setPackageName(toolbar.context.getPackageName());
                    ev.getText().add("收起键盘");
                    toolbar.accessibilityManager.sendAccessibilityEvent(ev);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                if (toolbar.accessibilityEnabled && DisplayUtil.isAccessibilityEnabled(toolbar.accessibilityManager)) {
                    // the announcement is sent with the hover-enter event type as well
                    AccessibilityEvent ev = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    ev.setEnabled(true);
                    ev.setClassName(toolbar.getClass().getName());
                    ev.setPackageName(toolbar.context.getPackageName());
                    ev.getText().add("安全键盘已收起");
                    toolbar.accessibilityManager.sendAccessibilityEvent(ev);
                }
                // The dismissal on exit runs whether or not an announcement was sent.
                if(toolbar.editText != null) {
                    toolbar.editText.dismissKeyboard();
                    if(toolbar.editText.getSipDelegator() != null) {
                        toolbar.editText.getSipDelegator().onHide(toolbar.editText);
                    }
                }
                break;
        }
        // Returning true marks every hover event as consumed, including actions other than enter
        // and exit.
        return true;
    }

}
