package crypto.sip;

import crypto.sip.key.CharKey;
import crypto.sip.key.KeyOperation;

/** The case numbers of SecureKeyboard's switches, indexed by what they switch on. */
final class SwitchMaps {

    /** By CharKey.getPreviewAlign() - 1: 1 left, 2 centred, 3 right. */
    static final int[] previewAlign = new int[3];
    /** By CharsetMode.ordinal(): 1 shuffles all keys, 2 digits, 3 letters, 4 none. */
    static final int[] charsetMode = new int[CharsetMode.values().length];
    /** By KeyAction.getOperation() - 1. */
    static final int[] keyOperation = new int[11];

    static {
        previewAlign[CharKey.ALIGN_LEFT - 1] = 1;
        previewAlign[CharKey.ALIGN_CENTER - 1] = 2;
        previewAlign[CharKey.ALIGN_RIGHT - 1] = 3;

        charsetMode[CharsetMode.ALL.ordinal()] = 1;
        charsetMode[CharsetMode.ONLY_DIGITAL.ordinal()] = 2;
        charsetMode[CharsetMode.ONLY_LETTER.ordinal()] = 3;
        charsetMode[CharsetMode.NONE.ordinal()] = 4;

        // 1-3 type a character, 4 types one and switches back, 5 types a space, 6 deletes,
        // 7-9 switch layouts, 10 clears, 11 closes.
        keyOperation[KeyOperation.LETTER - 1] = 1;
        keyOperation[KeyOperation.DIGIT - 1] = 2;
        keyOperation[KeyOperation.SYMBOL - 1] = 3;
        keyOperation[KeyOperation.FERRY_LETTER - 1] = 4;
        keyOperation[KeyOperation.SPACE - 1] = 5;
        keyOperation[KeyOperation.DELETE - 1] = 6;
        keyOperation[KeyOperation.CAPSLOCK - 1] = 7;
        keyOperation[KeyOperation.INPUT_SWITCH - 1] = 8;
        keyOperation[KeyOperation.SWITCH_BACK - 1] = 9;
        keyOperation[KeyOperation.CLEAR - 1] = 10;
        keyOperation[KeyOperation.CLOSE - 1] = 11;
    }

    private SwitchMaps() {
    }
}
