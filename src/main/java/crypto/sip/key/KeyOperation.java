package crypto.sip.key;

/**
 * What a key does when released (1-based, the index into SwitchMaps.keyOperation), and the kinds of
 * content that SecureKeyboard hands to every key with KeyButton.setKeyContent.
 */
public final class KeyOperation {

    // Character keys; LETTER, DIGIT and SYMBOL also name the kinds of KeyButton.setShuffled.
    public static final int LETTER = 1;
    public static final int DIGIT = 2;
    public static final int SYMBOL = 3;
    /** A capital that is typed once and then goes back to the layout its target names. */
    public static final int FERRY_LETTER = 4;
    public static final int SPACE = 5;
    public static final int DELETE = 6;
    public static final int CAPSLOCK = 7;
    public static final int INPUT_SWITCH = 8;
    public static final int SWITCH_BACK = 9;
    public static final int CLEAR = 10;
    public static final int CLOSE = 11;

    /** The done key's text (SipEditText.setDoneKeyText). */
    public static final int TEXT_LABEL = 1;
    /** The back key's text, colour, size and typeface (SipEditText.setInputTextStyled). */
    public static final int STYLED_LABEL = 2;
    /** The space key's content: a blank, or the logo image (SipEditText.setSpaceKeyIcon). */
    public static final int PLACEHOLDER = 3;

    /** The "type" names of the layout JSON, in operation order. */
    private static final String[] TYPES = {"letter", "digit", "symbol", "ferry_letter", "space",
            "delete", "capslock", "switch", "back", "clear", "close"};

    private KeyOperation() {
    }

    /** The operation of a layout type name, or 0 for an unknown one. */
    public static int forType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The layout type name of an operation. */
    public static String typeName(int operation) {
        return operation >= 1 && operation <= TYPES.length ? TYPES[operation - 1] : "";
    }

    /** Whether keys of this operation type a character of their own. */
    public static boolean isCharacter(int operation) {
        return operation >= LETTER && operation <= FERRY_LETTER;
    }
}
