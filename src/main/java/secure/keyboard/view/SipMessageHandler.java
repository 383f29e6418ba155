/*
 * Runs SipEditText's delayed UI steps on the main looper through a WeakHandler. Message 1 shows
 * the cursor again after showKeyboard hid it. Message 2 replaces the briefly shown plain character
 * with dots.
 */
package secure.keyboard.view;

import android.os.Looper;
import android.os.Message;

import app.text.WeakHandler;

final class SipMessageHandler extends WeakHandler<SipEditText> {

    SipMessageHandler(SipEditText owner, Looper looper) {
        super(owner, looper);
    }

    //1：恢复光标显示；2：将明文字符替换为掩码
    @Override
    protected final void dispatch(Message msg, SipEditText owner) {
        switch (msg.what) {
            case 1:
                owner.setCursorVisible(true);
                break;
            case 2:
                owner.setText(SipEditText.repeatString(owner.getInputCount(), "\u2022"));
                owner.setSafeSelection(owner.getInputCount());
            default:
                break;
        }
    }
}
