/*
 * A WeakHandler subclass. Its dispatch receives the keyboard from WeakHandler and turns message
 * codes into setKeyboardVisible calls on the given looper's thread; any code other than 1 or 2
 * does nothing.
 */
package crypto.sip;

import android.os.Looper;
import android.os.Message;

import app.text.WeakHandler;

/** Shows (message 1) or hides (message 2) the keyboard on the main thread. */
final class MainHandler extends WeakHandler<SecureKeyboard> {

    MainHandler(SecureKeyboard keyboard, Looper looper) {
        super(keyboard, looper);
    }

    @Override
    protected final void dispatch(Message msg, SecureKeyboard keyboard) {
        switch (msg.what) {
            case 1:
                keyboard.setKeyboardVisible(true);
                break;
            case 2:
                keyboard.setKeyboardVisible(false);
                break;
            default:
                break;
        }
    }
}
