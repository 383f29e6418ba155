/*
 * An EditText that takes its input from a SecureKeyboard instead of the system input method. init
 * wires up the keyboard, its SipKeyboardCallback, the toolbar, and the click, touch, focus and
 * accessibility helpers, and blocks the system soft keyboard. The callback writes keyboard events
 * back into the field, while SipMessageHandler runs the delayed cursor and masking steps. In
 * encrypt mode the field shows dots plus at most one plain character, the real count lives in the
 * keyboard, and results are read through getDigestData or getEncryptData. In plain mode the text
 * itself is the input. Most setters write into keyboard.getSettings(), which the getters read
 * back.
 */
package secure.keyboard.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.keyboard.AcceptAllFilter;
import app.keyboard.DecimalInputFilter;
import app.keyboard.DisplayUtil;
import app.keyboard.IdCardInputFilter;
import app.keyboard.KeyboardListener;
import app.keyboard.KeyboardToolbar;
import app.keyboard.PassThroughFilter;
import app.text.log.FileLogSink;
import app.text.log.KeyboardLog;
import com.lorvatix.mobile.log.CodeException;
import crypto.sip.CharsetMode;
import crypto.sip.EncryptResult;
import crypto.sip.KeyboardType;
import crypto.sip.SecureKeyboard;
import crypto.sip.ThemeColor;
import crypto.sip.view.BaseKeyboardView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘输入框
 */
@SuppressWarnings("ALL")
public class SipEditText extends EditText {

    //内部上下文保存
    protected Context context;

    //私有键盘声明
    protected SecureKeyboard keyboard;

    //私有KeyboardListener（服务应用程序向用户添加功能监听器）
    KeyboardListener sipDelegator;

    //工具条变量
    KeyboardToolbar topBar;

    //输入时使用指定的字符填充EditText
    protected Handler handler;

    //是否已完成初始化
    private volatile boolean initialized = false;

    //在EditText中显示的内容
    private SpannableStringBuilder maskedText = new SpannableStringBuilder();

    //无障碍服务管理器
    final AccessibilityManager accessibilityManager;
    /**
     * init runs before accessibilityManager is assigned, so code reached during init cannot use
     * that field yet.
     */
    public SipEditText(Context context) {
        super(context);
        init(context);
        accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    //为EditText禁用输入选择键盘
    protected void disableSoftInputOnFocus() {
        // From API 21 the public setter is called directly. Older versions look the method up by
        // reflection and log any failure instead of throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        } else {
            try {

                //手动告诉系统编辑文本不需要显示相应的输入
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                        new Class[]{Boolean.TYPE}); method.setAccessible(true);
                method.invoke(this, false);

            } catch (Exception e) {
                KeyboardLog.error(SipEditText.class, e.getLocalizedMessage());
            }
        }
    }

    //通过设置光标安全地做适当的操作
    final void setSafeSelection(int start) {

        //排除非法参数
        start = Math.min(Math.max(start, 0), getText().length());
        // start is already clamped to 0..length, so 9 on a four-character text becomes 4. The
        // catch still logs rather than crashing if the selection fails.
        try {
            setSelection(start);
        } catch (IndexOutOfBoundsException e) {
            KeyboardLog.errorFormat(SipEditText.class, "setSelection %d failed: %s",
                    start, e.getLocalizedMessage());
        }
    }

    //是增加安全系数的主体
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {

        KeyboardLog.setSink(FileLogSink.getInstance(context));

        //经典操作，保存上下文以备以后使用
        this.context = context;
        // The handler runs on the main looper, so the delayed cursor and mask messages touch the
        // view on the UI thread.
        handler = new SipMessageHandler(this, Looper.getMainLooper());
        DisplayUtil.isTablet(context);

        //将此控件与键盘联系起来
        createKeyboard();
        // The keyboard must exist before the listener and toolbar are attached to it, so
        // createKeyboard has to come first.
        keyboard.setListener(new SipKeyboardCallback(this));
        initTopBar();

        //禁用长按
        setLongClickable(false);

        //设置自定义的点击、触摸和焦点行为
        setOnClickListener(new SipClickListener(this));
        setOnTouchListener(new SecureTouchListener(this));
        setOnFocusChangeListener(new SipFocusListener(this));
        // Together with the click listener and onCreateInputConnection, this keeps the system soft
        // keyboard from appearing when the field gains focus.
        disableSoftInputOnFocus();

        //EditText的实际构造完成工作
        initialized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setAccessibilityDelegate(new SipAccessibilityDelegate(this));
        }
    }

    //以掩码显示已输入的字符，并在末尾显示指定字符
    final void appendKey(String key) {
        // With nothing counted there is no key to show. Otherwise the text becomes count - 1 dots
        // followed by key, e.g. a count of 3 and key "7" give "••7", and the caret moves to the
        // end.
        if (getInputCount() <= 0) {
            return;
        }
        setText(String.format("%s%s", repeatString(getInputCount() - 1, "\u2022"), key));
        setSafeSelection(getInputCount());
    }

    //获取控件版本号
    public static String getVersion() {
        return "v7.6.2.1";
    }

    /**
     * Builds count copies of with; a count of zero or less gives an empty string.
     */
    static String repeatString(int count, String with) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buffer.append(with);
        }
        return buffer.toString();
    }

    //在SipEditText上创建新的键盘并设置新的键盘内容
    private void createKeyboard() {
        keyboard = new SecureKeyboard(context);
    }

    //设置私有topBar
    private void initTopBar() {
        topBar = new KeyboardToolbar(getContext(), this);
        if (keyboard != null) {
            keyboard.setCandidateBar(topBar);
        }
    }

    //隐藏系统输入法
    private void hideIme() {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    //显示安全键盘
    final void showKeyboard() {
        // Does nothing when the keyboard is already visible.
        if (keyboard.isVisible()) {
            return;
        }

        //激活此视图的IME，是时候隐藏IME了
        requestFocus();
        // The cursor is shown for the focus change and caret move, hidden while the keyboard
        // opens, and turned back on by message 1 after 500 ms.
        setCursorVisible(true);
        hideIme();
        setSafeSelection(getInputCount());

        //调用显示键盘实现
        keyboard.showKeyboard();

        //500毫秒后恢复光标显示
        setCursorVisible(false);
        handler.sendMessageDelayed(Message.obtain(handler, 1),500);
    }

    //获取输入计数
    final int getInputCount() {
        // In encrypt mode the keyboard counts the keys, because the field text is only a mask; in
        // plain mode the text length is the count.
        if (keyboard.getSettings().isEncryptMode()) {
            return keyboard.getCount();
        }
        return getText().length();
    }

    //禁用外部文本监听器
    @Deprecated
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
    }

    //获取当前加密信息
    public int[] getCipherAttributes() {
        return keyboard.getKeywordIndexes();
    }

    //获取密码摘要数据
    public String getDigestData() throws CodeException {
        // The minimum is checked against the keyboard's own key count, not the text length. Too
        // few keys throws a CodeException whose message uses the configured error language.
        if (keyboard.getCount() < keyboard.getSettings().getPasswordMinLength()) {
            throw new CodeException(537071617,
                    DisplayUtil.getErrorMessage(537071617,
                            keyboard.getSettings().getErrorLanguage()));
        }
        return keyboard.getDigestData();
    }

    //获取内部打乱数字的类型
    public CharsetMode getDisorderType() {
        return keyboard.getSettings().getCharsetMode();
    }

    //获取当前显示模式
    public ThemeColor getDisplayMode() {
        return keyboard.getSettings().getThemeColor();
    }

    //获取加密结果
    public EncryptResult getEncryptData() throws CodeException {
        // Outside encrypt mode there is no encrypted result and null is returned. Otherwise the
        // same minimum-length check as getDigestData applies before building with the configured
        // crypt mode.
        if (!keyboard.getSettings().isEncryptMode()) {
            return null;
        }
        if (keyboard.getCount() < keyboard.getSettings().getPasswordMinLength()) {
            throw new CodeException(537071617,
                    DisplayUtil.getErrorMessage(537071617,
                            keyboard.getSettings().getErrorLanguage()));
        }
        return keyboard.buildEncryptDataWithMode(keyboard.getSettings().getCryptMode());
    }

    //获取当前根据区域设置显示的错误消息的语言
    public int getErrorLanguage() {
        return keyboard.getSettings().getErrorLanguage();
    }

    //获取输入的长度
    public int getInputLength() {
        // Unlike getInputCount, this always counts the field's text, even in encrypt mode.
        return getText().length();
    }

    //获取正则表达式
    public String getInputRegex() {
        return keyboard.getSettings().getInputRegex();
    }

    //获取打开键盘的准确高度
    public int getKeyAreaHeight() {
        return keyboard.getPanelHeight();
    }

    //获取某些键的整体键盘高度
    public int getKeyboardHeight() {
        return keyboard.getKeyboardHeight();
    }

    //获取当前所有设置的密钥属性字
    public List<String> getKeywords() {
        return keyboard.getSettings().getKeywords();
    }

    //获取密码的当前最大值
    public int getPasswordMaxLength() {
        return keyboard.getSettings().getPasswordMaxLength();
    }

    //获取密码的当前最小值
    public int getPasswordMinLength() {
        return keyboard.getSettings().getPasswordMinLength();
    }

    //获取当前服务器随机数定义字符串
    public String getServerRandom() {
        return keyboard.getSettings().getServerRandom();
    }

    //获取键盘的监听器服务的应用程序指定委托
    public KeyboardListener getSipDelegator(){
        return sipDelegator;
    }

    //获取当前设置的键盘类型
    public KeyboardType getSipKeyboardType() {
        return keyboard.getSettings().getKeyboardType();
    }

    //获取输入文本，如果显示密码形式的输入文本加密处理
    @Override
    public Editable getText() {
        // Calls that arrive before init finishes, including any from EditText's own constructor,
        // have no keyboard yet and get the stored text.
        if (!initialized) {
            return super.getText();
        }
        if (!keyboard.getSettings().isEncryptMode()) {
            return super.getText();
        }
        // Masking happens here only in encrypt mode with the last character shown, so readers of
        // getText see only dots even while the newest character is on screen.
        if (!keyboard.getSettings().isLastCharacterShown()) {
            return super.getText();
        }
        int length = super.getText().length();
        // maskedText is one shared buffer that is cleared and refilled on every call, so a
        // previously returned value changes on the next call. For example, a stored "••7" is
        // returned as "•••".
        maskedText.clear();
        maskedText.append(repeatString(length, "\u2022"));

        return maskedText;
    }

    //判断两个输入框的输入是否相同
    protected final boolean hasSameInputAs(SipEditText other) {
        return keyboard.hasSameInput(other.keyboard);
    }

    //禁用输入建议
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    //为此活动添加一个安全标志
    protected final void addSecureFlag() {
        // The Activity is taken from the context itself or from one ContextWrapper level down; any
        // other context leaves the window flags untouched.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //删除安全标记以进行一些正常操作
    protected final void removeSecureFlag() {
        // Resolves the Activity the same way as addSecureFlag.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //恢复初始数据
    public void clear() {
        // Empties both the shown text and the keyboard's recorded input, so counts, digests and
        // encrypted data all start over.
        setText("");
        keyboard.reset();
    }

    //实现创建输入连接功能
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Hiding the system input method whenever an input connection is created keeps it from
        // showing over the secure keyboard.
        hideIme();
        return super.onCreateInputConnection(outAttrs);
    }

    //从窗口分离时触发
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyboard.removeWindows();
    }

    //输入法预处理按键事件
    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Events are consumed unless a case sets consumed to false. On key down, back is consumed
        // only while the keyboard is visible and volume keys pass on; every other key is
        // swallowed.
        int action = event.getAction();
        boolean consumed = true;
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {consumed = keyboard.isVisible();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                consumed = false;
            }
            if (consumed == true) {return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            // On key up, back hides a visible keyboard or passes on when the keyboard is hidden,
            // D-pad centre opens the keyboard, volume keys pass on, and other keys are swallowed.
            // Other actions go to the parent.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyboard.isVisible()) {
                    dismissKeyboard();
                } else {
                    consumed = false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                requestKeyboard();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                consumed = false;
            }
            if (consumed == true) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    //在View被重新创建时触发
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Restored text is discarded and the keyboard is reset, so a recreated view starts empty.
        clear();
    }

    //文本变化时通知监听器
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // In encrypt mode only length changes are reported, so replacing "••7" with "•••" sends no
        // notice. Plain mode reports every change.
        if (sipDelegator != null
                && (lengthAfter != lengthBefore || keyboard.getSettings().isEncryptMode() != true)) {
            sipDelegator.onTextLengthChanged(lengthBefore, lengthAfter);
        }
    }

    //设置辅助功能开关
    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        keyboard.getSettings().setAccessibilityEnabled(accessibilityEnabled);
        keyboard.setAccessibilityEnabled(accessibilityEnabled);
        if (topBar != null) {
            topBar.setAccessibilityEnabled(accessibilityEnabled);
        }
    }

    //设置返回键文本
    public void setBackKeyText(String backTitle) {
        // Only the text is set; the styling arguments stay null or 0.
        setInputTextStyled(backTitle, null, null, 0, null);
    }

    //设置无序密码类型
    public void setDisorderType(CharsetMode type) {
        keyboard.setCharsetMode(type);
    }

    //设置显示模式
    public void setDisplayMode(ThemeColor type) {
        keyboard.setThemeColor(type);
    }

    //设置完成键文本
    public void setDoneKeyText(String doneTitle) {
        if (TextUtils.isEmpty(doneTitle)) {
            return;
        }
        keyboard.setInputText(doneTitle, null, null);
    }

    //设置错误语言
    public void setErrorLanguage(int language) {
        keyboard.setLanguage(language);
    }

    //已废弃，同setDoneKeyText
    @Deprecated
    public void setFinishKeyText(String finishTitle) {
        setDoneKeyText(finishTitle);
    }

    //添加一个开关，表示用户在单击时应该听到声音
    public void setHasButtonClickSound(boolean hasButtonClickSound) {
        keyboard.getSettings().setSoundEnabled(hasButtonClickSound);
    }

    //设置输入正则表达式，已有输入时先清空
    public void setInputRegex(String inputRegex) {
        // Existing input is cleared before the new pattern applies, so the old input is not kept
        // under the new rule.
        if (getInputLength() > 0) {
            clear();
        }
        keyboard.getSettings().setInputRegex(inputRegex);
    }

    //设置按键动画
    public void setKeyAnimation(boolean keyAnimation) {
        keyboard.getSettings().setPressEffectEnabled(keyAnimation);
    }

    //设置按键反馈
    public void setKeyFeedback(boolean keyFeedback) {
        keyboard.getSettings().setVibrationEnabled(keyFeedback);
    }

    //设置关键字列表，忽略其中的null元素
    public void setKeywords(List<String> keywords) {
        List<String> list;
        // null becomes an empty list and null entries are dropped. The same list goes to both the
        // settings and the keyboard.
        if (keywords == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<String>();
            for (String s : keywords) {
                if (s != null) {
                    list.add(s);
                }
            }
        }
        keyboard.getSettings().setKeywords(list);
        keyboard.setKeywords(list);
    }

    //设置是否显示最后输入的字符
    public void setLastCharacterShown(boolean lastCharacterShown) {
        keyboard.getSettings().setLastCharacterShown(lastCharacterShown);
    }

    //设置点击外部时键盘是否消失
    public void setOutsideDisappear(boolean outsideDisappear) {
        keyboard.getSettings().setOutsideDisappear(outsideDisappear);
    }

    //控制输入框密码数量上限元素
    public void setPasswordMaxLength(int max) {
        // A negative maximum becomes 0. Input longer than the new limit is cleared, e.g. six
        // characters under a maximum of 4. The LengthFilter replaces every filter already set on
        // the field.
        if (max < 0) {
            max = 0;
        }
        if (getInputLength() > max) {
            clear();
        }
        keyboard.getSettings().setPasswordMaxLength(max);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
    }

    //设置密码最小长度
    public void setPasswordMinLength(int min) {
        if (min < 0) {
            min = 0;
        }
        keyboard.getSettings().setPasswordMinLength(min);
    }

    //设置服务器随机数
    public void setServerRandom(String random) {
        if (random == null) {
            random = "";
        }
        keyboard.getSettings().setServerRandom(random);
        keyboard.setServerRandom(random);
    }

    //设置是否显示按键气泡
    public void setShowBubble(boolean on) {
        keyboard.setPreviewEnabled(on);
    }

    //监听器集成
    public void setSipDelegator(KeyboardListener sipDelegator){
        this.sipDelegator = sipDelegator;
    }

    //设置键盘类型及对应的按键过滤器
    public void setSipKeyboardType(KeyboardType type) {
        // A null type becomes QWERT_KEYBOARD. The filter is chosen from the type read back from
        // settings, and onKeyAccept consults it only outside encrypt mode.
        if (type == null) {
            type = KeyboardType.QWERT_KEYBOARD;
        }
        keyboard.setKeyboardType(type);
        switch (getSipKeyboardType()) {
            case IDENTITY_KEYBOARD: keyFilter = new IdCardInputFilter(); break;
            case NUMBER_DECIMAL_KEYBOARD: keyFilter = new DecimalInputFilter(0, 2);  break;
            case NUMBER_KEYBOARD: keyFilter = new PassThroughFilter(); break;
            default: keyFilter = new AcceptAllFilter(); break;
        }
    }

    //设置空格键图标
    public void setSpaceKeyIcon(String image) {
        keyboard.setPlaceholder(image);
    }

    //设置自定义顶栏
    public void setTopBar(BaseKeyboardView topBar) {
        // After a custom bar is set, topBar is null, so the done-title, logo and accessibility
        // setters here no longer reach any bar.
        this.topBar = null;
        keyboard.setCandidateBar(topBar);
    }

    //设置Done按键上的文字元素
    public void setTopBarDoneButtonTitle(String title) {
        if (topBar != null) {
            topBar.setDoneText(title);
        }
    }

    //设置顶栏Logo图像
    public void setTopBarLogoImage(BitmapDrawable logo) {
        if (topBar != null) {
            topBar.setLogo(logo);
        }
    }

    //隐藏键盘
    public void dismissKeyboard() {
        if (keyboard.isVisible()) {
            keyboard.hideKeyboard();
        }
    }

    //显示键盘
    public void requestKeyboard() {
        showKeyboard();
    }

    //获取键盘是否显示
    public boolean isKeyboardShowing() {
        return keyboard.isVisible();
    }

    //设置按键文本及样式
    public void setInputTextStyled(String displayString,  Integer textColor,
                                   Integer textSize, int typeface, Typeface textFamily) {
        // Empty text leaves the key unchanged; null colour, size or family values are passed on as
        // given.
        if (TextUtils.isEmpty(displayString)) {
            return;
        }
        keyboard.setInputTextStyled(displayString, textColor,textSize, typeface, textFamily);
    }

    //当前键盘类型的按键过滤器
    protected KeyFilter keyFilter;
}
