/*
 * Copies the system-window bottom inset into both the keyboard's gap field and the key panel's
 * bottom margin whenever the insets applied to the view change.
 */
package crypto.sip;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import crypto.sip.view.KeyPanel;

/** Keeps the keys above the system bars: the bottom inset becomes the keyboard's gap. */
final class PanelInsetsListener implements View.OnApplyWindowInsetsListener {

    private final SecureKeyboard keyboard;
    private final KeyPanel panel;

    PanelInsetsListener(SecureKeyboard keyboard, KeyPanel panel) {
        this.keyboard = keyboard;
        this.panel = panel;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int bottom = insets.getSystemWindowInsetBottom();
        // Comparing with the stored gap means the panel is laid out again only when the inset
        // really changes.
        if (bottom != keyboard.gap) {
            keyboard.gap = bottom;
            ViewGroup.LayoutParams params = panel.getLayoutParams();
            // Layout params without margins are left as they are, though gap is still updated.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
                panel.setLayoutParams(params);
            }
        }
        // The insets are returned unconsumed, so they pass on unchanged.
        return insets;
    }
}
