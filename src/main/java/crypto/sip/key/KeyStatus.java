package crypto.sip.key;

/**
 * Panel types. A panel shows one layout group, and its type is the id of the layout that the group
 * is built on (see KeyboardKey.getPanelType): 11 is the small letter layout that the capital ones
 * derive from, 12 the capital layout, when a group starts from it.
 */
public final class KeyStatus {

    public static final int LETTERS = 11;
    public static final int LETTERS_SHIFTED = 12;

    private KeyStatus() {
    }
}
