package crypto.sip;

/** What SecureKeyboard tells the field it types into (SipKeyboardCallback). */
public interface KeyboardCallback {

    /** A character was accepted into the input. */
    void onKeyInput(String data);

    /** With encryption off: whether the field takes this character. */
    boolean onKeyAccept(String label);

    void onDelete();

    void onClear();

    /** The keyboard window was shown. */
    void onOpen();

    /** The keyboard window was hidden. */
    void onClose();

    /** The keyboard's own close key was pressed (after onClose). */
    void onDismiss();

    /** The field on screen: x, y, width, height. */
    int[] getLocation();
}
