package secure.keyboard.view;

import android.os.Looper;
import android.os.Message;

import app.text.WeakHandler;

final class SipMessageHandler extends WeakHandler {

    SipMessageHandler(SipEditText owner, Looper looper) {
        super(owner, looper);
    }

    //1：恢复光标显示；2：将明文字符替换为掩码
    @Override
    protected final void dispatch(Message msg, Object owner) {
        SipEditText s = (SipEditText) owner;
        switch (msg.what) {
            case 1:
                s.setCursorVisible(true);
                break;
            case 2:
                s.setText(SipEditText.repeatString(s.getInputCount(), "\u2022"));
                s.setSafeSelection(s.getInputCount());
            default:
                break;
        }
    }
}
