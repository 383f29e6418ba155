/*
 * Drives a secure on-screen keyboard shown in its own window, which WindowManager adds and removes
 * with FLAG_SECURE set. Layout rows from KeyboardLayoutLoader become the keys grid. Panels built
 * from its rows are cached per panel type, and currentPanel sits in rootLayout under an optional
 * candidate bar. The panel reports touches through the KeyActionListener methods, and a release is
 * dispatched by operation to commit text, delete, switch panel, clear or dismiss. Text is
 * committed only after the length limit and the input regex pass, and after either acceptSequence
 * (in encrypt mode) or the listener accepts it. Theme or keyboard-type changes rebuild the grid
 * and the cache.
 */
package crypto.sip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.keyboard.DisplayUtil;
import app.icons.EncodedIcons;
import crypto.sip.key.CharKey;
import crypto.sip.key.ControlKey;
import crypto.sip.key.KeyAction;
import crypto.sip.key.KeyButton;
import crypto.sip.key.KeyIdResolver;
import crypto.sip.key.KeyOperation;
import crypto.sip.key.KeyStatus;
import keyboard.layout.KeyboardKey;
import keyboard.layout.KeyboardLayoutLoader;
import crypto.sip.view.BaseKeyboardView;
import crypto.sip.view.KeyActionListener;
import crypto.sip.view.KeyPanel;
import crypto.sip.view.KeyPreview;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 安全键盘管理类: 通过管理所有按键来管理键盘的显示和隐藏
 */
public final class SecureKeyboard extends SipCryptorHolder implements KeyActionListener {
    /**
     * Spoken accessibility messages are keyed by id 0 to 5. getMessage picks the table from
     * getLanguageIndex.
     */
    private static final SparseArray<String> sChineseMessages = new SparseArray<>();
    private static final SparseArray<String> sEnglishMessages = new SparseArray<>();
    static int sizeLimit = 8;

    static {
        sChineseMessages.put(0, "安全键盘已显示, 建议佩戴耳机输入");
        sChineseMessages.put(1, "安全键盘已隐藏");
        sChineseMessages.put(2, "输入成功");
        sChineseMessages.put(3, "删除成功");
        sChineseMessages.put(4, "输入内容已清空");
        sChineseMessages.put(5, "切换键盘成功");

        sEnglishMessages.put(0, "Security keyboard is displayed, please wear headphone to input");
        sEnglishMessages.put(1, "Security keyboard is dismissed");
        sEnglishMessages.put(2, "Input successfully");
        sEnglishMessages.put(3, "Delete successfully");
        sEnglishMessages.put(4, "Clear successfully");
        sEnglishMessages.put(5, "Switch keyboard successfully");
    }

    /**
     * Receives input, delete, clear, open, close and dismiss callbacks. Committing text, clearing
     * and delete reports are skipped while it is null.
     */
    KeyboardCallback listener;
    KeyboardSettings settings = new KeyboardSettings();
    /**
     * Rows of buttons built by rebuildKeys. Entries are null where the layout marks a key
     * unavailable, and the first button of a row gives the panel type that findKeyRow and
     * setupPanel match on.
     */
    private KeyButton[][] keys;
    LinearLayout rootLayout;
    /**
     * Bottom margin under the panel. It is also added to the preview window height and to
     * getKeyboardHeight.
     */
    int gap = 0;
    private RelativeLayout popupContainer;
    private Context context;
    /**
     * Panels already built, at most one per panel type, so updatePanelFor can reuse them.
     * setupPanel replaces the list whenever the keys are rebuilt.
     */
    private ArrayList<KeyPanel> panels;
    private final AccessibilityManager accessibilityManager;
    private final KeyIdResolver textResolver;
    private KeyPanel currentPanel;
    private BaseKeyboardView candidateBar;
    private MainHandler handler;
    /**
     * True while the keyboard window is meant to be on screen. setKeyboardVisible uses it to skip
     * repeated show or hide calls.
     */
    boolean shown;
    private KeyPreview preview;

    /**
     * The order matters: rebuildKeys fills the grid that setupPanel reads, and refreshLayout needs
     * the currentPanel that setupPanel sets.
     */
    public SecureKeyboard(Context context) {
        this.context = context;
        accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        textResolver = new KeyboardIdResolver(this);
        handler = new MainHandler(this, Looper.getMainLooper());

        rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.GRAY);
        rootLayout.setOnTouchListener(new OutsideTouchListener(this));

        rebuildKeys(settings.getKeyboardType(), settings.getThemeColor());
        setupPanel(settings.getThemeColor());
        refreshLayout();
    }

    /**
     * Shows an enlarged copy of a character key in a separate non-touchable window stacked over
     * the keyboard. The window is built on first use and reused until setKeyboardVisible removes
     * it.
     */
    private void showPreview(CharKey keyAction) {
        if (preview == null) {
            preview = new KeyPreview(context);
        }
        preview.bind(keyAction, currentPanel.getKeyButton().getText(keyAction), settings.getThemeColor());

        if (popupContainer == null) {
            popupContainer = new RelativeLayout(context);

            int panelHeight = getTotalHeight();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The window is tall enough for the panel, the candidate bar, one preview height above
            // them and the gap. This leaves room for a preview of a top-row key to rise above the
            // keyboard.
            params.height = panelHeight + preview.getPreviewHeight() + gap;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // NOT_TOUCHABLE lets touches fall through to the keyboard window beneath.
            // NOT_FOCUSABLE keeps focus where it was.
            params.flags = WindowManager.LayoutParams.FLAG_SECURE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSPARENT;

            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.addView(popupContainer, params);

            popupContainer.addView(preview);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (preview.getPreviewWidth(),
                        preview.getPreviewHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // 对齐方式经 SwitchMaps 映射为分支序号
        switch (SwitchMaps.previewAlign[keyAction.getPreviewAlign() - 1]) {
            case 1:
                layoutParams.leftMargin = (int) keyAction.getKeyX();
                break;
            case 2:
                int left = (int) keyAction.getKeyX();
                int width = (int) keyAction.getKeyWidth();
                int margin = (preview.getPreviewWidth() - width) / 2;
                layoutParams.leftMargin = left - margin;
                break;
            case 3:
                layoutParams.leftMargin = (int) keyAction.getKeyX() - (preview.getPreviewWidth() - (int) keyAction.getKeyWidth());
                break;
            default:
        }

        // This puts the preview's bottom on the key's bottom, and the next steps shift it down by
        // one preview height and by the candidate bar. The shift matches the extra space reserved
        // at the top of the window. Example: keyY 50, key height 60 and preview height 150 give
        // 50-90=-40, then +150=110, then +120 for a 120-pixel bar, which is 230.
        int topMargin = (int) keyAction.getKeyY();
        int height = (int) keyAction.getKeyHeight();
        layoutParams.topMargin = topMargin - (preview.getPreviewHeight() - height);

        layoutParams.topMargin += preview.getPreviewHeight();
        if (candidateBar != null) {
            layoutParams.topMargin += candidateBar.getDesignatedHeight();
        }
        preview.setLayoutParams(layoutParams);
        preview.setVisibility(View.VISIBLE);
        preview.setAlpha(1f);
    }

    /**
     * Commits one key's text, where code is the key's id for the inherited acceptSequence. Input
     * is silently dropped once getCount reaches the maximum password length, or when the text
     * fails the input regex.
     */
    private void commitText(String text, long code) {
        if (getCount() >= settings.getPasswordMaxLength()) return;
        if (!matchesFilter(text)) return;

        // With encryption on, acceptSequence decides and onKeyAccept is never asked. With it off, the
        // listener decides, and nothing is committed without a listener.
        if (settings.isEncryptMode()) {
            if (acceptSequence(code)) {
                if (listener != null) {
                    listener.onKeyInput(text);
                    announce(getMessage(2));
                }
            }
        } else {
            if (listener != null) {
                boolean accepted = listener.onKeyAccept(text);
                if (accepted) {
                    listener.onKeyInput(text);
                    announce(getMessage(2));
                }
            }
        }
    }

    /**
     * Sets, for every button, the shuffled flag of letters, digits and symbols according to the
     * mapped case. Case 1 turns all three on, case 2 only digits, case 3 only letters and case 4
     * none. An unmapped value changes nothing.
     */
    private void applyCharsetMode(CharsetMode mode) {
        // 模式经 SwitchMaps 映射为分支序号
        switch (SwitchMaps.charsetMode[mode.ordinal()]) {
            case 1:
                setKeyState(KeyOperation.LETTER, Boolean.TRUE);
                setKeyState(KeyOperation.DIGIT, Boolean.TRUE);
                setKeyState(KeyOperation.SYMBOL, Boolean.TRUE);
                break;
            case 2:
                setKeyState(KeyOperation.LETTER, Boolean.FALSE);
                setKeyState(KeyOperation.DIGIT, Boolean.TRUE);
                setKeyState(KeyOperation.SYMBOL, Boolean.FALSE);
                break;
            case 3:
                setKeyState(KeyOperation.LETTER, Boolean.TRUE);
                setKeyState(KeyOperation.DIGIT, Boolean.FALSE);
                setKeyState(KeyOperation.SYMBOL, Boolean.FALSE);
                break;
            case 4:
                setKeyState(KeyOperation.LETTER, Boolean.FALSE);
                setKeyState(KeyOperation.DIGIT, Boolean.FALSE);
                setKeyState(KeyOperation.SYMBOL, Boolean.FALSE);
                break;
            default:
                break;
        }
    }

    /**
     * Works only when the grid has a non-empty first row. It replaces the panel cache with one
     * panel for the panel type of the first row's first button and makes that panel current.
     */
    private void setupPanel(ThemeColor themeColor) {
        if (keys != null && keys.length > 0 && keys[0] != null && keys[0].length > 0) {
            panels = new ArrayList<>();

            KeyPanel keyPanel = createPanel(themeColor);
            // If that first button is null, the cache is left empty and currentPanel keeps its
            // previous value.
            if (keys[0][0] == null) return;
            KeyButton[] row = findKeyRow(keys[0][0].getPanelType());
            keyPanel.setKeys(row);
            currentPanel = keyPanel;
            panels.add(keyPanel);
            currentPanel.setKeyActionListener(this);

        }
    }

    private KeyPanel createPanel(ThemeColor themeColor) {
        KeyPanel panel = new KeyPanel(context, themeColor);

        // On Android 10 and later the panel gets a PanelInsetsListener for window insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            panel.setOnApplyWindowInsetsListener(new PanelInsetsListener(this, panel));
        }

        return panel;
    }

    /**
     * TYPE_ANNOUNCEMENT needs API 16, and sendAccessibilityEvent drops the event unless
     * accessibility is enabled.
     */
    private void announce(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT, text);
        }
    }

    /**
     * Returns at once when the requested state equals shown, so repeated show or hide calls
     * neither re-add windows nor fire onOpen or onClose twice.
     */
    final void setKeyboardVisible(boolean visible) {
        if (shown && visible) return;
        if (!shown && !visible) return;
        if (rootLayout != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The window is removed first, so that addView below never meets a view that is
            // already attached.
            if (rootLayout.getParent() != null) {
                manager.removeViewImmediate(rootLayout);
            }
            // The preview window is torn down and nulled, so the next showPreview rebuilds it with
            // the current panel height.
            if (popupContainer != null && popupContainer.getParent() != null) {
                manager.removeViewImmediate(popupContainer);
                popupContainer.removeAllViews();
                popupContainer = null;
            }
            if (visible) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                // WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to OutsideTouchListener.
                // NOT_TOUCH_MODAL lets touches outside the keyboard reach the app behind it.
                // NOT_FOCUSABLE leaves input focus with the app window.
                params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SECURE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.format = PixelFormat.RGBA_8888;
                manager.addView(rootLayout, params);
                refreshLayout();
                if (listener != null) {
                    listener.onOpen();
                }
            } else {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }
        // shown changes even when rootLayout is null, and the show or hide message is announced
        // either way.
        shown = visible;
        announce(visible ? getMessage(0) : getMessage(1));
    }

    /**
     * An empty or null regex accepts everything. Pattern.matches needs the whole text to match, so
     * "[0-9]" accepts "5" and rejects "a" and "55". A regex that does not compile rejects all
     * input.
     */
    private boolean matchesFilter(String text) {
        String filter = settings.getInputRegex();
        try {
            return TextUtils.isEmpty(filter) || Pattern.matches(
                    filter,
                    text);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Returns the first row whose first button has the given panel type, or null when there is no
     * such row or no grid.
     */
    private KeyButton[] findKeyRow(int rowType) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null && row.length > 0 && row[0] != null &&
                    row[0].getPanelType() ==
                            rowType)
                return row;
        }
        return null;
    }

    /**
     * Ids 0 to 5 map to: shown, hidden, input, delete, cleared and switched. An unknown id gives
     * null.
     */
    private String getMessage(int id) {
        SparseArray<String> msgs = getLanguageIndex() == 0 ? sChineseMessages
                : sEnglishMessages;
        return msgs.get(id);
    }

    /**
     * Only CharKey actions commit. The text comes from the current panel's button, so the same key
     * can yield different text per panel.
     */
    private void handleCharKey(KeyAction action) {
        if (action instanceof CharKey) {
            CharKey charKey = (CharKey) action;
            String text = currentPanel.getKeyButton().getText(charKey);
            commitText(text, charKey.getCode());
        }
    }

    /**
     * A preview is shown only on a non-tablet screen in portrait or square proportions (width at
     * most height), when the current button has preview enabled and the key is not a ControlKey.
     * Otherwise the key itself is drawn pressed.
     */
    private boolean shouldShowPreview(KeyAction action) {
        return !DisplayUtil.isTablet(context) &&
                currentPanel.getKeyButton().isPreviewEnabled() &&
                DisplayUtil.getScreenWidth(context) <= DisplayUtil.getScreenHeight(context) &&
                !(action instanceof ControlKey);
    }

    /**
     * Character keys are read out with their current text. Other keys use the description at the
     * language index (0 Chinese, 1 other). The result is an empty string when there is no action,
     * no panel or no such description.
     */
    private String getAccessibilityText(KeyAction action) {
        if (action != null && currentPanel != null) {
            if (action instanceof CharKey) {
                return currentPanel.getKeyButton().getText((CharKey) action);
            }
            int index = getLanguageIndex();
            String[] texts = action.getDescriptions();
            if (texts != null && texts.length > index) {
                return texts[index];
            }
        }
        return "";
    }

    /**
     * Switches the view to the panel of the button whose id equals the action's target id. Nothing
     * happens when no button has that id.
     */
    private void updatePanelFor(KeyAction action) {
        int targetId = action.getTargetId();
        KeyButton keyButton = null;
        // The break leaves only the inner loop, so when several rows hold a button with the target
        // id, the match in the last such row is used.
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    if (k != null && k.getId() ==
                            targetId) {
                        keyButton = k;
                        break;
                    }
                }
            }
        }
        if (keyButton == null) return;

        // For input-switch and switch-back keys, the current button is recorded as the target's
        // return button. Other targets that use charset mode get the stored charset mode applied
        // again.
        if (action.getOperation() ==
                KeyOperation.INPUT_SWITCH || action.getOperation() ==
                KeyOperation.SWITCH_BACK) {
            keyButton.setReturnButton(currentPanel.getKeyButton());
        } else if (keyButton.usesCharsetMode()) {

            applyCharsetMode(settings.getCharsetMode());
        }

        // A cached panel of the same panel type is reused. Otherwise a new one is built from the
        // matching row, registered and cached.
        boolean switched = false;
        for (int i = 0; i < panels.size(); i++) {
            KeyPanel p = panels.get(i);
            if (p.getPanelType() == keyButton.getPanelType()) {

                currentPanel = p;

                refreshLayout();
                p.select(targetId);
                switched = true;
                break;
            }
        }

        if (!switched) {
            KeyPanel panel = createPanel(settings.getThemeColor());
            KeyButton[] row = findKeyRow(keyButton.getPanelType());
            panel.setKeys(row);

            currentPanel = panel;

            refreshLayout();
            panels.add(panel);
            currentPanel.setKeyActionListener(this);
            panel.select(targetId);
        }
        announce(getMessage(5));
    }

    /**
     * The panel is given a fixed height taken from its button, with gap as the bottom margin.
     */
    private LinearLayout.LayoutParams createKeyboardParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPanelHeight());
        lp.bottomMargin = gap;
        return lp;
    }

    /**
     * Returns null when no candidate bar is set. refreshLayout only calls it when a bar exists.
     */
    private LinearLayout.LayoutParams createCandidateParams() {
        if (candidateBar == null) {
            return null;
        }
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, candidateBar.getDesignatedHeight());
    }

    /**
     * The preview only turns transparent. Its window stays until setKeyboardVisible removes it.
     */
    private void hidePreview() {
        if (preview != null) {
            preview.setAlpha(0f);
        }
    }

    /**
     * Returns 0 for a first locale whose language starts with "zh", and also when no locale is
     * found. Any other language gives 1. On Android 7 and later the first entry of the locale list
     * is used.
     */
    private int getLanguageIndex() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            locale = locales.isEmpty() ? null : locales.get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) return 0;
        return locale.getLanguage().startsWith("zh") ? 0 : 1;
    }

    /**
     * Plays the standard key-press effect at volume 0.3, and does nothing when there is no audio
     * service.
     */
    private void playClickSound() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3f);
    }

    /**
     * Rebuilds rootLayout's children with the candidate bar first and then the current panel, so
     * the bar sits above the keys. removeAllViews detaches both, which lets them pass the
     * getParent checks. The background colour is read from currentPanel before those checks, so
     * currentPanel must already be set.
     */
    private void refreshLayout() {
        rootLayout.removeAllViews();
        rootLayout.setBackgroundColor(currentPanel.getKeyButton().getBackgroundColor());

        if (candidateBar != null && candidateBar.getParent() == null) {
            rootLayout.addView(candidateBar, createCandidateParams());
        }
        if (currentPanel != null && currentPanel.getParent() == null) {
            rootLayout.addView(currentPanel, createKeyboardParams());
        }
    }

    private static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Height of the panel plus the candidate bar, for example 800+120=920. It is 0 when there is
     * no current panel, even if a bar exists.
     */
    private int getTotalHeight() {
        int candidateHeight = candidateBar != null ? candidateBar.getDesignatedHeight() : 0;
        return currentPanel != null ? (int) currentPanel.getKeyButton().getHeight() + candidateHeight : 0;
    }

    /**
     * Applies the flag for one key kind to every non-null button in the grid, on all panels and
     * not only the visible one.
     */
    private void setKeyState(int kind, Boolean shuffled) {
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    if (k != null) k.setShuffled(kind, shuffled);
                }
            }
        }
    }

    /**
     * Nothing is sent unless both the system service and the keyboard setting enable
     * accessibility. The event carries this class name and the app's package name.
     */
    private void sendAccessibilityEvent(int eventType, String text) {
        if (!isAccessibilityEnabled()) return;
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setEnabled(isAccessibilityEnabled());
        event.setClassName(SecureKeyboard.class.getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(text);
        accessibilityManager.sendAccessibilityEvent(event);
    }

    /**
     * Replaces the grid only when the loader returns rows, and keeps null rows null. Each
     * available key is sized to the full screen width before a KeyButton wraps it.
     */
    private void rebuildKeys(KeyboardType mode, ThemeColor themeColor) {
        KeyboardKey[][] sourcePanel = KeyboardLayoutLoader.getInstance(context, mode, themeColor).getLayoutRows();
        if (sourcePanel != null) {

            keys = new KeyButton[sourcePanel.length][];
            for (int i = 0; i < sourcePanel.length; i++) {
                KeyboardKey[] sourceRow = sourcePanel[i];
                if (sourceRow != null) {

                    keys[i] = new KeyButton[sourceRow.length];
                    for (int j = 0; j < sourceRow.length; j++) {
                        KeyboardKey sourceLayout = sourceRow[j];
                        if (sourceLayout.isAvailable()) {
                            // A height-to-width ratio taken from the layout's key size.
                            double keyRatio = sourceLayout.getSize().getHeight() / sourceLayout.getSize().getWidth();
                            int[] screenSize = {DisplayUtil.getScreenWidth(context),
                                    DisplayUtil.getScreenHeight(context)
                            };

                            int width = screenSize[0];
                            int height;
                            // In portrait the height follows the ratio; for example, width 1080
                            // with ratio 0.75 gives 810. In landscape it is two fifths of the
                            // screen height, multiplied before dividing; for example,
                            // 1080*2/5=432.
                            if (context.getResources().getConfiguration().orientation ==
                                    Configuration.ORIENTATION_PORTRAIT) {
                                height = (int) (width * keyRatio);
                            } else {
                                height = screenSize[1] * 2 / 5;
                            }
                            sourceLayout.applyScreenSize(context, width, height);
                            keys[i][j] = new KeyButton(sourceLayout, mode, textResolver);
                        }
                    }
                }
            }
        }
    }

    public final void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }

    /**
     * refreshLayout puts the new bar above the panel and drops the old one, because all children
     * are removed first.
     */
    public final void setCandidateBar(BaseKeyboardView bar) {
        candidateBar = bar;
        refreshLayout();
    }

    public final void setInputText(String text, Integer textColor, Integer textSize) {
        // Null or empty text is ignored and the previous label stays. The colour and size are
        // stored only when both are given.
        if (text == null || text.length() == 0) return;

        settings.setInputText(text);
        if (textColor != null && textSize != null)
            settings.setInputColorAndSize(new int[]{textColor, textSize});

        // Every non-null button gets the label as TEXT_LABEL, with colour and size passed as
        // given, even null. After that the visible panel is redrawn.
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    if (k != null) {
                        k.setKeyContent(KeyOperation.TEXT_LABEL,
                                0,
                                text,
                                textColor,
                                textSize,
                                0,
                                null);
                    }
                }
            }
        }

        currentPanel.refresh();
    }

    /**
     * Works like setInputText, but stores the styled text and gives each button a STYLED_LABEL
     * with the style and typeface.
     */
    public final void setInputTextStyled
            (String text, Integer textColor, Integer textSize, int style, Typeface typeface) {
        if (text == null || text.length() == 0) return;

        settings.setStyledInputText(text);
        if (textColor != null && textSize != null) {
            settings.setStyledInputColorAndSize(new int[]{textColor, textSize});
        }

        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    if (k != null) {
                        k.setKeyContent(KeyOperation.STYLED_LABEL,
                                0,
                                text,
                                textColor,
                                textSize,
                                style,
                                typeface);
                    }
                }
            }
        }

        currentPanel.refresh();
    }

    /**
     * Affects only the panel currently shown. Panels created later are not changed here.
     */
    public final void setAccessibilityEnabled(boolean enabled) {
        currentPanel.setAccessibilityEnabled(enabled);
    }

    /**
     * A null text gives every button a single-space placeholder. A non-null text clears the
     * button's placeholder content, saves the text in settings and sets the logo image for the
     * current theme colour. These two steps run once for each non-null button.
     */
    public final void setPlaceholder(String text) {
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    if (k != null) {
                        if (text == null) {
                            k.setKeyContent(KeyOperation.PLACEHOLDER,
                                    0,
                                    " ",
                                    null,
                                    null,
                                    0,
                                    null);
                        } else {
                            k.setKeyContent(KeyOperation.PLACEHOLDER,
                                    0,
                                    null,
                                    null,
                                    null,
                                    0,
                                    null);
                            settings.setPlaceholder(text);
                            EncodedIcons.setLogoImage(text, settings.getThemeColor());
                        }
                    }
                }
            }
        }

        currentPanel.refresh();
    }

    public final void setPreviewEnabled(boolean enabled) {
        for (int i = 0; i < keys.length; i++) {
            KeyButton[] row = keys[i];
            if (row != null) {
                for (int j = 0; j < row.length; j++) {
                    KeyButton k = row[j];
                    // Only layouts on letter panels, shifted or not, take the setting.
                    if (k != null && (k.getPanelType() ==
                            KeyStatus.LETTERS || k.getPanelType() ==
                            KeyStatus.LETTERS_SHIFTED)) {
                        k.setPreviewEnabled(enabled);
                    }
                }
            }
        }

        // The value is stored even when no letter-panel button exists.
        settings.setPreviewEnabled(enabled);
    }

    /**
     * Passes the language to both the settings and the cryptor.
     */
    public final void setLanguage(int languageType) {
        settings.setErrorLanguage(languageType);
        cryptor.setLanguage(languageType);
    }

    /**
     * Gives feedback in this order: click sound, long-press haptic, and a hover-enter
     * accessibility event in accessibility mode. Then, when the press effect is on, either the key
     * is drawn pressed or its preview is shown, as decided by shouldShowPreview.
     */
    @Override
    public final void onKeyPress(KeyAction action) {
        if (settings.isSoundEnabled()) {
            playClickSound();
        }
        if (settings.isVibrationEnabled()) {
            currentPanel.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        if (currentPanel != null && currentPanel.isAccessibilityMode()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER,
                    getAccessibilityText(action));
        }

        if (currentPanel != null && settings.isPressEffectEnabled()) {
            KeyButton keyButton = currentPanel.getKeyButton();
            if (!shouldShowPreview(action)) {
                keyButton.setPressed(action, true);
                currentPanel.refresh();
            } else {
                showPreview((CharKey) action);
            }
        }
    }

    /**
     * Both the system accessibility state and the keyboard's own setting must be on.
     */
    public final boolean isAccessibilityEnabled() {
        return DisplayUtil.isAccessibilityEnabled
                (accessibilityManager) && settings.isAccessibilityEnabled();
    }

    /**
     * Undoes the press effect, then acts on the key's operation. Only this release path commits
     * text or runs key actions, and press only gives feedback.
     */
    @Override
    public final void onKeyRelease(KeyAction action) {
        if (currentPanel != null && currentPanel.isAccessibilityMode()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT,
                    getAccessibilityText(action));
        }

        if (currentPanel != null) {
            KeyButton keyButton = currentPanel.getKeyButton();
            if (settings.isPressEffectEnabled()) {
                if (!shouldShowPreview(action)) {
                    keyButton.setPressed(action, false);
                    currentPanel.refresh();
                } else {
                    hidePreview();
                }
            }

            if (action != null) {
                // 按键类型经 SwitchMaps 映射为分支序号
                switch (SwitchMaps.keyOperation[action.getOperation() - 1]) {
                    case 1:
                    case 2:
                    case 3:
                        handleCharKey(action);
                        return;
                    case 4:
                        handleCharKey(action);
                        updatePanelFor(action);
                        break;
                    case 5:
                        break;
                    case 6:
                        handleDelete();
                        return;
                    case 7:
                    case 8:
                    case 9:
                        updatePanelFor(action);
                        return;
                    case 10:
                        // Clearing needs a listener. reset clears the inherited state before
                        // onClear reports it.
                        if (listener != null) {
                            reset();
                            listener.onClear();
                            announce(getMessage(4));
                        }
                        return;
                    case 11:
                        hideKeyboard();
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        return;
                    default:
                        return;
                }
                // The check uses the button of the panel current after any switch in case 4. If
                // that button has space input enabled, a space is committed with its space id.
                if (currentPanel.getKeyButton().isSpaceInputEnabled()) {
                    commitText(" ", currentPanel.getKeyButton().getSpaceId());
                }
            }
        }
    }

    /**
     * In encrypt mode, onDelete fires only when something was entered and releaseSequence
     * succeeds. Otherwise the listener is told on every call.
     */
    public final void handleDelete() {
        if (settings.isEncryptMode()) {
            if (getCount() > 0) {
                if (releaseSequence()) {
                    if (listener != null) {
                        listener.onDelete();
                        announce(getMessage(3));
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onDelete();
                announce(getMessage(3));
            }
        }
    }

    /**
     * Drops the pressed look and the preview without committing anything, for example when the
     * touch is cancelled.
     */
    @Override
    public final void onKeyCancel(KeyAction action) {
        if (currentPanel == null) return;
        KeyButton keyButton = currentPanel.getKeyButton();
        keyButton.setPressed(action, false);
        currentPanel.refresh();
        hidePreview();
    }

    /**
     * Only a held delete key repeats. Each repeat plays the click sound when enabled and deletes,
     * with no haptic feedback.
     */
    @Override
    public final void onKeyRepeat(KeyAction action) {
        if (action == null) {
            return;
        }
        if (action.getOperation() ==
                KeyOperation.DELETE) {
            if (settings.isSoundEnabled()) {
                playClickSound();
            }
            handleDelete();
        }
    }

    /**
     * Before showing, the charset mode is applied again and the first cached panel is made current
     * and reset, so each opening starts on the initial panel. Off the main thread, message 1 goes
     * to the handler built on the main looper.
     */
    public final void showKeyboard() {
        applyCharsetMode(settings.getCharsetMode());
        if (panels != null && panels.size() > 0) {
            currentPanel = panels.get(0);
            currentPanel.reset();
            refreshLayout();
        }

        if (isOnMainThread()) {
            setKeyboardVisible(true);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Called when a touch slides from one key to another. The old preview is hidden, the new key
     * is pressed or previewed, the old key is released and then the panel is redrawn. Nothing
     * happens when the key is unchanged.
     */
    @Override
    public final void onKeyChanged(KeyAction oldAction, KeyAction newAction) {
        if (currentPanel != null && newAction != oldAction && currentPanel.isAccessibilityMode()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT,
                    getAccessibilityText(oldAction));
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER,
                    getAccessibilityText(newAction));
        }
        if (currentPanel != null && newAction != oldAction && settings.isPressEffectEnabled()) {
            KeyButton keyButton = currentPanel.getKeyButton();
            hidePreview();
            if (!shouldShowPreview(newAction)) {
                keyButton.setPressed(newAction, true);
            } else {
                showPreview((CharKey) newAction);
            }
            keyButton.setPressed(oldAction, false);
            currentPanel.refresh();
        }
    }

    /**
     * Off the main thread, message 2 goes to the main-looper handler instead.
     */
    public final void hideKeyboard() {
        if (isOnMainThread()) {
            setKeyboardVisible(false);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public final boolean isVisible() {
        return shown;
    }

    /**
     * Adds the gap only when there is a panel; for example, 920+20=940, and 0 stays 0.
     */
    public final int getKeyboardHeight() {
        int keyboardHeight = getTotalHeight();
        if (keyboardHeight != 0) {
            keyboardHeight += gap;
        }
        return keyboardHeight;
    }

    public final int getPanelHeight() {
        return currentPanel != null ? (int) currentPanel.getKeyButton().getHeight() : 0;
    }

    public final KeyboardSettings getSettings() {
        return this.settings;
    }

    /**
     * Detaches both windows without changing shown, calling the listener or clearing
     * popupContainer.
     */
    public final void removeWindows() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (rootLayout != null && rootLayout.getParent() != null) {
            manager.removeViewImmediate(rootLayout);
        }
        if (popupContainer != null && popupContainer.getParent() != null)
            manager.removeViewImmediate(popupContainer);
    }

    /**
     * Stores the mode and applies it to every button at once, then redraws only the visible panel.
     */
    public final void setCharsetMode(CharsetMode mode) {
        settings.setCharsetMode(mode);
        applyCharsetMode(mode);
        currentPanel.refresh();
    }

    /**
     * The grid, panel cache and candidate bar theme are rebuilt only when the colour actually
     * changes. Rebuilding drops all cached panels and returns to the first row's panel.
     */
    public final void setThemeColor(ThemeColor themeColor) {
        if (themeColor != settings.getThemeColor()) {
            settings.setThemeColor(themeColor);
            rebuildKeys(settings.getKeyboardType(), themeColor);
            setupPanel(themeColor);
            if (candidateBar != null) {
                candidateBar.setTheme(themeColor);
            }
            refreshLayout();
        }
        settings.setThemeColor(themeColor);
    }

    /**
     * The grid and panel cache are reloaded for the new type only when it differs from the stored
     * type.
     */
    public final void setKeyboardType(KeyboardType type) {
        if (type != settings.getKeyboardType()) {
            settings.setKeyboardType(type);
            rebuildKeys(type, settings.getThemeColor());
            setupPanel(settings.getThemeColor());
            refreshLayout();
        }
        settings.setKeyboardType(type);
    }
}
