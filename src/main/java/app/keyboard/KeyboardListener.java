package app.keyboard;

import android.widget.EditText;

/** Callbacks from the secure keyboard to its host. */
public interface KeyboardListener {

    void onSizeChanged(int w, int h);

    /**
     * Every callback names its field, so one listener can serve several fields.
     */
    void onShow(EditText editText);

    /** Called after the keyboard has been dismissed from its toolbar. */
    void onHide(EditText editText);

    void onInputLimit(EditText editText, int maxLength);

    void onInputLength(EditText editText, int length);

}
