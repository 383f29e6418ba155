package crypto.sip.key;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One key of a layout: what it does, where it is (in the panel's pixels), and how it is drawn.
 * KeyButton builds, lays out and draws its keys.
 */
public abstract class KeyAction {

    private final int operation;
    int targetId;
    private final String[] descriptions;

    float x;
    float y;
    float width;
    float height;

    /** The text shown on the key, or null when an image is shown. */
    String label;
    /** Icon names for the normal and the pressed state, or null. */
    String[] images;
    final Drawable[] icons = new Drawable[2];
    int[] backgroundColors;
    int[] textColors;
    float textSize;
    float cornerRadius;
    int shadowColor;
    float shadowDy;
    Typeface typeface = Typeface.DEFAULT;
    boolean pressed;

    KeyAction(int operation, int targetId, String[] descriptions) {
        this.operation = operation;
        this.targetId = targetId;
        this.descriptions = descriptions;
    }

    /** One of the KeyOperation constants, 1-based. */
    public int getOperation() {
        return operation;
    }

    /** The id of the layout that this key switches to, or 0. */
    public int getTargetId() {
        return targetId;
    }

    /** The spoken descriptions, Chinese then English, or null. */
    public String[] getDescriptions() {
        return descriptions;
    }

    public float getKeyX() {
        return x;
    }

    public float getKeyY() {
        return y;
    }

    public float getKeyWidth() {
        return width;
    }

    public float getKeyHeight() {
        return height;
    }
}
