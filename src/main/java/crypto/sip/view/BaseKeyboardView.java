package crypto.sip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import crypto.sip.ThemeColor;

/** A bar shown above the keys (SecureKeyboard.setCandidateBar), such as KeyboardToolbar. */
public abstract class BaseKeyboardView extends RelativeLayout {

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bar's height in pixels. */
    public abstract int getDesignatedHeight();

    public abstract void setTheme(ThemeColor theme);
}
