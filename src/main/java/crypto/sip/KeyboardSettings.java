/*
 * Holds one keyboard's options as plain mutable fields with defaults: a QWERT layout, the light
 * theme, no charset shuffling, encryption on, no length limits, no input pattern and an empty
 * keyword list. Setters store what they are given without validation or copying, so a list or
 * array passed in stays shared with the caller. Some fields have only a setter and some only a
 * getter; encryptMode, cryptMode and hashMode can only be read.
 */
package crypto.sip;

import java.util.Collections;
import java.util.List;

/** The settings of one SecureKeyboard, which its field (SipEditText) sets through its own API. */
public final class KeyboardSettings {

    private KeyboardType keyboardType = KeyboardType.QWERT_KEYBOARD;
    private ThemeColor themeColor = ThemeColor.LIGHT;
    private CharsetMode charsetMode = CharsetMode.NONE;
    /** Input goes to the cryptor as character ids; nothing turns this off. */
    private boolean encryptMode = true;
    /**
     * The defaults of 0 and Integer.MAX_VALUE leave the length unbounded at both ends until a
     * setter narrows them.
     */
    private int passwordMinLength = 0;
    private int passwordMaxLength = Integer.MAX_VALUE;
    /**
     * Null by default, which by the getter's contract accepts every typed character.
     */
    private String inputRegex;
    /**
     * Starts as an empty string, not null, but setServerRandom stores whatever it is given, null
     * included.
     */
    private String serverRandom = "";
    /**
     * Starts as the immutable empty list. setKeywords keeps the caller's list itself, so later
     * changes to that list show through getKeywords.
     */
    private List<String> keywords = Collections.emptyList();
    private int errorLanguage = 0;
    /**
     * cryptMode, outputMode and randomType all start at 0. Here outputMode and randomType are only
     * written and cryptMode is only read.
     */
    private int cryptMode = 0;
    private int outputMode = 0;
    private int randomType = 0;
    /** 1: the encrypted value is not marked as unhashed. */
    private int hashMode = 1;
    /**
     * Display and feedback flags. Sound, vibration, preview and the last-character display start
     * off; press effects and accessibility start on.
     */
    private boolean lastCharacterShown = false;
    private boolean outsideDisappear = false;
    private boolean soundEnabled = false;
    private boolean vibrationEnabled = false;
    private boolean pressEffectEnabled = true;
    private boolean accessibilityEnabled = true;
    private boolean previewEnabled = false;
    /**
     * Text and styling for the field's display. Each colour-and-size array is kept exactly as
     * passed, with no length check.
     */
    private String inputText;
    private int[] inputColorAndSize;
    private String styledInputText;
    private int[] styledInputColorAndSize;
    private String placeholder;

    public KeyboardType getKeyboardType() {
        return keyboardType;
    }

    /**
     * Any value is stored, including null, which replaces the QWERT default.
     */
    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    public ThemeColor getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(ThemeColor themeColor) {
        this.themeColor = themeColor;
    }

    public CharsetMode getCharsetMode() {
        return charsetMode;
    }

    public void setCharsetMode(CharsetMode charsetMode) {
        this.charsetMode = charsetMode;
    }

    public boolean isEncryptMode() {
        return encryptMode;
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public int getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public void setPasswordMaxLength(int passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    /** A regular expression that each typed character must match; null or empty accepts all. */
    public String getInputRegex() {
        return inputRegex;
    }

    public void setInputRegex(String inputRegex) {
        this.inputRegex = inputRegex;
    }

    public String getServerRandom() {
        return serverRandom;
    }

    public void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Passing null replaces the empty default with null, so readers of getKeywords then get null.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /** 0 Chinese, 1 English. */
    public int getErrorLanguage() {
        return errorLanguage;
    }

    /**
     * Any int is stored; the getter's comment gives a meaning only to 0 and 1.
     */
    public void setErrorLanguage(int errorLanguage) {
        this.errorLanguage = errorLanguage;
    }

    public int getCryptMode() {
        return cryptMode;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public void setRandomType(int randomType) {
        this.randomType = randomType;
    }

    public int getHashMode() {
        return hashMode;
    }

    /** Whether the field shows the last typed character for a moment before masking it. */
    public boolean isLastCharacterShown() {
        return lastCharacterShown;
    }

    public void setLastCharacterShown(boolean lastCharacterShown) {
        this.lastCharacterShown = lastCharacterShown;
    }

    /** Whether a touch outside the keyboard and the field hides the keyboard. */
    public boolean isOutsideDisappear() {
        return outsideDisappear;
    }

    public void setOutsideDisappear(boolean outsideDisappear) {
        this.outsideDisappear = outsideDisappear;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    /** Whether pressed keys are highlighted or show their bubble (the key animation). */
    public boolean isPressEffectEnabled() {
        return pressEffectEnabled;
    }

    public void setPressEffectEnabled(boolean pressEffectEnabled) {
        this.pressEffectEnabled = pressEffectEnabled;
    }

    /** Whether the keyboard speaks to accessibility services. */
    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setInputColorAndSize(int[] inputColorAndSize) {
        this.inputColorAndSize = inputColorAndSize;
    }

    public void setStyledInputText(String styledInputText) {
        this.styledInputText = styledInputText;
    }

    public void setStyledInputColorAndSize(int[] styledInputColorAndSize) {
        this.styledInputColorAndSize = styledInputColorAndSize;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
