package app.keyboard;

import android.widget.EditText;

/** Callbacks from the secure keyboard to its host. */
public interface KeyboardListener {

    void onTextLengthChanged(int lengthBefore, int lengthAfter);

    /**
     * Every callback names its field, so one listener can serve several fields.
     */
    void onShow(EditText editText);

    /** Called after the keyboard has been dismissed from its toolbar. */
    void onHide(EditText editText);

    void onKeyboardOpened(EditText editText, int keyboardHeight);

    void onKeyboardClosed(EditText editText, int keyboardHeight);

}
