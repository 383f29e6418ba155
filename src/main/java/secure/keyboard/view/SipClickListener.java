/*
 * On click, shows the secure keyboard when it is hidden, setting the input type to none around
 * showKeyboard so the system keyboard is not raised, then restores plain text input. A click while
 * the keyboard is visible does nothing.
 */
package secure.keyboard.view;

import android.text.InputType;
import android.view.View;

@SuppressWarnings("ALL")
final class SipClickListener implements View.OnClickListener {
    private SipEditText owner;

    SipClickListener(SipEditText owner) {
        this.owner = owner;
    }

    //禁用系统键盘并显示键盘
    @Override
    public final void onClick(View v) {
        if (!owner.isKeyboardShowing()) {

            //临时关闭输入类型，以免弹出系统键盘
            owner.setInputType(InputType.TYPE_NULL);
            owner.showKeyboard();
        } else {
            return;
        }

        //恢复文本输入类型
        owner.setInputType(InputType.TYPE_CLASS_TEXT);
    }
}
