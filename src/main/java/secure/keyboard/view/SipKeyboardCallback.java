/*
 * Receives the secure keyboard's events and turns them into edits on the owning SipEditText. In
 * encrypt mode the field shows dots, optionally with the newest character for one second. In plain
 * mode typed text is appended or trimmed directly. Both input paths first cancel any pending
 * message 2 so a stale mask step cannot overwrite new text. The callback also gates keys through
 * keyFilter, toggles the window's secure flag as the keyboard opens and closes, and forwards these
 * events to sipDelegator.
 */
package secure.keyboard.view;

import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.keyboard.DisplayUtil;
import crypto.sip.KeyboardCallback;
import crypto.sip.KeyboardType;

final class SipKeyboardCallback implements KeyboardCallback {
    private SipEditText owner;

    SipKeyboardCallback(SipEditText owner) {
        this.owner = owner;
    }

    //设置键盘删除下来之后，重置光标
    @Override
    public final void onDelete() {

        //取消待执行的掩码替换消息
        owner.handler.removeMessages(2);

        // In encrypt mode the field is rebuilt as one dot per key the keyboard still counts, which
        // also masks any visible plain character.
        if (owner.keyboard.getSettings().isEncryptMode()) {
            if (owner.getInputCount() >= 0) {
                owner.setText(SipEditText.repeatString(owner.getInputCount(),
                        "\u2022"));
            }
        } else {

            //删除最后一个字符
            if (owner.getInputCount() > 0) {
                // Plain mode drops the last character, so "123" becomes "12"; an empty field is
                // left alone.
                owner.setText(owner.getText().toString().substring(0, owner.getInputCount() - 1));
            }
        }

        //重设光标位置，用户将决定如何操作
        owner.setSafeSelection(owner.getInputCount());
    }

    //处理按键输入
    @Override
    public final void onKeyInput(final String data) {

        //取消待执行的掩码替换消息
        owner.handler.removeMessages(2);
        if (owner.topBar != null) {
            //获取完成按钮
            View done = owner.topBar.getDoneButton();

            //启用辅助功能后
            if (DisplayUtil.isAccessibilityEnabled(owner.accessibilityManager)
                    //并且事件将由用户获取
                    && owner.keyboard.getSettings().isAccessibilityEnabled() && done != null
                    //以及这个SdK的版本
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    //LOLLIPOP及以上仅在按钮已获得无障碍焦点时处理
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    || done.isAccessibilityFocused())) {

                //清除完成按钮的无障碍焦点
                done.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
            }
        }

        if (owner.keyboard.getSettings().isEncryptMode()) {
            //如果不允许窥视，就加一个小方点
            if (!owner.keyboard.getSettings().isLastCharacterShown()) {
                // appendKey writes count - 1 dots plus the given key, so passing a dot keeps the
                // whole field masked.
                owner.appendKey("\u2022");
            } else {

                //否则先显示输入字符的明文
                owner.appendKey(data);

                //1000毫秒后替换为掩码字符
                owner.handler.sendMessageDelayed(Message.obtain(owner.handler, 2), 1000);
            }
        } else {

            //普通文本形式还是要编辑
            String result;
            // On the decimal keyboard a lone leading 0 is replaced by the next digit, so "0" then
            // "5" gives "5", while "." keeps it as "0.".
            if (owner.keyboard.getSettings().getKeyboardType() == KeyboardType.NUMBER_DECIMAL_KEYBOARD   //十进制键盘
                    && owner.getInputCount() == 1   //已输入一个字符
                    && owner.getText().toString().equals("0")   //且该字符为0
                    && !data.equals(".")) {   //且本次输入的不是小数点

                result = String.format(data);
            } else {

                //其他情况下追加到已有文本
                result = String.format("%s%s", owner.getText().toString(), data);
            }
            owner.setText(result);

            //重设光标位置，用户将决定如何操作
            owner.setSafeSelection(owner.getInputCount());

        }
    }

    //实现如何隐藏键盘事件回调方法
    @Override
    public final void onDismiss() {
        if (owner.sipDelegator != null) {
            owner.sipDelegator.onHide(owner);
        }
    }

    //根据指定的正则表达式限制按键事件回调方法
    @Override
    public final boolean onKeyAccept(String label) {
        if (owner.keyboard.getSettings().isEncryptMode()) {
            return true;
        }
        // Without a filter every key is accepted. setSipKeyboardType picks the filter, and encrypt
        // mode bypasses it above.
        return owner.keyFilter == null ? true : owner.keyFilter.acceptKey(owner, label);
    }

    //添加窗口安全标志并通知监听器
    @Override
    public final void onOpen() {
        // FLAG_SECURE keeps the window out of screenshots while the keyboard is open; onClose
        // clears it again.
        owner.addSecureFlag();
        if (owner.sipDelegator != null) {
            owner.sipDelegator.onKeyboardOpened(owner,owner.getKeyboardHeight());
        }
    }

    //移除窗口安全标志并通知监听器
    @Override
    public final void onClose() {
        owner.removeSecureFlag();
        if (owner.sipDelegator != null) {
            owner.sipDelegator.onKeyboardClosed(owner,owner.getKeyboardHeight());
        }
    }

    //返回输入框在屏幕上的位置和大小
    @Override
    public final int[] getLocation() {
        // Filled in the order x and y on screen, then width and height.
        int[] bound = new int[4];
        int[] location = new int[2];

        //输入框在屏幕上的坐标和大小
        owner.getLocationOnScreen(location);
        bound[0] = location[0];
        bound[1] = location[1];
        bound[2] = owner.getWidth();
        bound[3] = owner.getHeight();
        return bound;
    }

    //重置输入框的值
    @Override
    public final void onClear() {
        owner.setText("");
    }
}
