package crypto.sip;

public enum KeyboardType {

    QWERT_KEYBOARD, // 全键盘
    NUMBER_KEYBOARD, // 数字键盘
    NUMBER_DECIMAL_KEYBOARD, // 数字小数点键盘
    IDENTITY_KEYBOARD //身份证键盘

}
