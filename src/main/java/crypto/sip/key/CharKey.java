package crypto.sip.key;

/**
 * A key that types its label. Its code is the cryptor's id of that label, so the typed character
 * itself never leaves the keyboard.
 */
public final class CharKey extends KeyAction {

    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;

    long code;
    /** The character that the key types when its kind is not shuffled. */
    String character;
    /** Whether the key keeps its place when its kind of keys is shuffled. */
    final boolean positionFixed;
    final int previewAlign;
    float bubblePaddingTop;
    float bubblePaddingLeft;
    float bubbleTextSize;

    CharKey(int operation, int targetId, String[] descriptions, boolean positionFixed,
            int previewAlign) {
        super(operation, targetId, descriptions);
        this.positionFixed = positionFixed;
        this.previewAlign = previewAlign;
    }

    public long getCode() {
        return code;
    }

    /** ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT: which edge the key bubble shares with the key. */
    public int getPreviewAlign() {
        return previewAlign;
    }

    /** The bubble is the key widened by its left padding and raised by its top padding. */
    public int getPreviewWidth() {
        return (int) (width + bubblePaddingLeft);
    }

    public int getPreviewHeight() {
        return (int) (height + bubblePaddingTop);
    }

    public float getPreviewTextSize() {
        return bubbleTextSize;
    }
}
