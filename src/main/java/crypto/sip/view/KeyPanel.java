/*
 * KeyPanel holds the row of layouts and shows one of them as current: setKeys picks the first
 * non-null one, and select swaps to another by id. Touch events and, in touch exploration, hover
 * events both go through moveTo and finish, which keep one shared field, touched, for the key
 * under the finger and turn its changes into listener calls. Reaching a delete key posts a
 * self-reposting repeat on a main-looper handler, and every path that ends or moves the touch
 * removes it first. Without a listener, no key is tracked and nothing is reported.
 */
package crypto.sip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import crypto.sip.ThemeColor;
import crypto.sip.key.KeyAction;
import crypto.sip.key.KeyButton;
import crypto.sip.key.KeyOperation;

/**
 * Shows one layout of a row of KeyButtons (all of one panel type) and turns touches on its keys into
 * KeyActionListener calls: press, slide, release, cancel, and the repeats of a held delete key.
 * With touch exploration on, hovering stands for touching.
 */
public final class KeyPanel extends View {

    /**
     * A delete key starts repeating 400 ms after it is reached, then repeats every 80 ms.
     */
    private static final long REPEAT_DELAY = 400;
    private static final long REPEAT_INTERVAL = 80;

    private final ThemeColor theme;
    private final AccessibilityManager accessibilityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null; null entries are layouts the row lacks, and they are skipped.
     */
    private KeyButton[] buttons = new KeyButton[0];
    private KeyButton current;
    private KeyActionListener listener;
    /**
     * The key under the finger, or null between gestures; repeat, finish and reset all read it.
     */
    private KeyAction touched;
    private boolean accessibilityEnabled = true;

    /**
     * Reposts itself until touched is cleared or stopRepeat removes it.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touched != null && listener != null) {
                listener.onKeyRepeat(touched);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public KeyPanel(Context context, ThemeColor theme) {
        super(context);
        this.theme = theme;
        accessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
    }

    /** The layouts of one row; the first available one is shown. */
    public void setKeys(KeyButton[] row) {
        // An empty or all-null row leaves current null, so the panel measures to height 0 and
        // draws nothing.
        buttons = row != null ? row : new KeyButton[0];
        current = null;
        for (KeyButton button : buttons) {
            if (button != null) {
                current = button;
                break;
            }
        }
        requestLayout();
        invalidate();
    }

    /** The layout shown now. */
    public KeyButton getKeyButton() {
        return current;
    }

    public int getPanelType() {
        return current != null ? current.getPanelType() : 0;
    }

    /** Shows the layout with this id, if the row has it. */
    public void select(int id) {
        // If no layout has the id, current stays as it was.
        for (KeyButton button : buttons) {
            if (button != null && button.getId() == id) {
                if (button != current) {
                    current = button;
                    requestLayout();
                }
                break;
            }
        }
        invalidate();
    }

    public void setKeyActionListener(KeyActionListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        invalidate();
    }

    /** Back to the row's first layout, with no key pressed. */
    public void reset() {
        stopRepeat();
        if (current != null) {
            // Drops the held key's pressed look before touched is forgotten.
            current.setPressed(touched, false);
        }
        touched = null;
        // Calling setKeys again with the same row is what brings back its first layout.
        setKeys(buttons);
    }

    /** Whether keys answer to hovering when touch exploration is on. */
    public void setAccessibilityEnabled(boolean enabled) {
        accessibilityEnabled = enabled;
    }

    public boolean isAccessibilityMode() {
        // The manager can be null when the service is not available, which counts as no
        // accessibility mode.
        return accessibilityEnabled && accessibilityManager != null
                && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the layout, while the width takes what the parent offers.
        int height = current != null ? (int) current.getHeight() : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas, getContext(), theme);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing touched makes the first key of this gesture a press, not a change.
                touched = null;
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                finish(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(true);
                return true;
            default:
                // Every other event is consumed too, so the gesture stays with this panel.
                return true;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!isAccessibilityMode()) {
            // Outside touch exploration, hovering is left to the default View handling.
            return super.onHoverEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                touched = null;
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // Leaving while exploring counts as lifting the finger, so the key takes effect.
                finish(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        KeyAction key = current != null ? current.findKeyAt(x, y) : null;
        // Moving within the same key or over a gap sends nothing.
        if (key == null || key == touched || listener == null) {
            return;
        }
        KeyAction old = touched;
        touched = key;
        // Only the key under the finger may repeat, so the earlier key's repeat ends here.
        stopRepeat();
        if (old == null) {
            listener.onKeyPress(key);
        } else {
            listener.onKeyChanged(old, key);
        }
        // Holding the delete key gives onKeyPress, then onKeyRepeat at 400, 480 and 560 ms, and so
        // on.
        if (key.getOperation() == KeyOperation.DELETE) {
            handler.postDelayed(repeat, REPEAT_DELAY);
        }
    }

    private void finish(boolean cancelled) {
        stopRepeat();
        KeyAction key = touched;
        // Cleared before the callback, so a repeat still queued finds no key and stops.
        touched = null;
        if (key == null || listener == null) {
            return;
        }
        if (cancelled) {
            listener.onKeyCancel(key);
        } else {
            listener.onKeyRelease(key);
        }
    }

    private void stopRepeat() {
        handler.removeCallbacks(repeat);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A gesture cut off by detaching leaves touched set, and without this the repeat would
        // keep reposting.
        stopRepeat();
    }
}
