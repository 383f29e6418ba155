/*
 * Builds one keyboard layout from a KeyboardKey's JSON. The constructor walks the row counts in
 * keyboardParams and merges each key's params and styles over the layout's defaults for character
 * or function keys. It then creates a CharKey or ControlKey placed in scaled pixels, giving
 * character keys their labels in order from the title string of their kind and their ids from the
 * KeyIdResolver. Afterwards the keys change only through their package fields: setShuffled and
 * setKeyContent rewrite labels and images, setPressed flips press state, and findKeyAt and findKey
 * look keys up. draw paints the current state and caches each key's icons on first use.
 */
package crypto.sip.key;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.icons.EncodedIcons;
import app.text.TextMetrics;
import crypto.sip.KeyboardType;
import crypto.sip.ThemeColor;
import keyboard.layout.KeyboardKey;

/**
 * One whole layout, built from a KeyboardKey that is already scaled to the screen: its keys with
 * their places in pixels, labels and styles, the ids of their characters, their pressed state and
 * shuffle flags. A KeyPanel shows one KeyButton of its row at a time.
 */
public final class KeyButton {

    /**
     * One SecureRandom shared by every instance; only setShuffled uses it, to order characters.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Gives each character its id, both at construction and every time setShuffled moves
     * characters.
     */
    private final KeyIdResolver resolver;
    private final int id;
    private final int panelType;
    /**
     * The layout's height in pixels, scaled by scaleY like every vertical size.
     */
    private final float height;
    private final float fontScale;
    /**
     * Key spacing in scaled pixels. findKeyAt uses it as the farthest distance at which a touch in
     * a gap still finds a key.
     */
    private final float touchSlop;
    private final int backgroundColor;
    /**
     * Starts from isShowBubble in the layout data; setPreviewEnabled can change it later.
     */
    private boolean previewEnabled;
    private final List<KeyAction> keys = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * @param mode the keyboard type that the layout belongs to; the layout data alone decides its
     *             keys, so it is not kept
     */
    public KeyButton(KeyboardKey layout, KeyboardType mode, KeyIdResolver resolver) {
        this.resolver = resolver;
        id = layout.getId();
        panelType = layout.getPanelType();
        float scaleX = layout.getScaleX();
        float scaleY = layout.getScaleY();
        // Font sizes, corner radii and icon scale use the smaller of the two scales, so text keeps
        // its proportions when the screen's aspect differs from the layout's; for example, scales
        // 2.0 and 1.5 give 1.5.
        fontScale = Math.min(scaleX, scaleY);
        height = layout.getSize().getHeight() * scaleY;
        JSONObject params = layout.getKeyboardParams();
        // A colour name that Color.parseColor rejects falls back to light grey.
        backgroundColor = parseColor(params.optString("backgroundColor"), Color.LTGRAY);
        previewEnabled = params.optBoolean("isShowBubble");
        float keySpacing = (float) params.optDouble("keySpacing", 0);
        touchSlop = keySpacing * scaleX;

        // columns holds one number per row, the count of keys in that row; a missing array gives a
        // layout with no keys.
        JSONArray columns = params.optJSONArray("columns");
        // Counts the character keys built so far of each kind (letter, digit, symbol), so the n-th
        // key of a kind takes the n-th character of that kind's title string.
        Map<String, Integer> used = new HashMap<>();
        // x and y accumulate in the layout's unscaled units. They are multiplied by scaleX and
        // scaleY only when stored on a key.
        float y = (float) params.optDouble("topMargin", 0);
        for (int row = 0; columns != null && row < columns.length(); row++) {
            float x = 0;
            float rowHeight = 0;
            for (int column = 0; column < columns.optInt(row); column++) {
                JSONObject keyParams = layout.getKeyEntry("keyParams", row, column);
                int operation = KeyOperation.forType(keyParams.optString("type"));
                boolean function = !KeyOperation.isCharacter(operation);
                // The key's own entries are merged into this defaults object in place, so the
                // key's values win on any name that both hold.
                JSONObject p = layout.getDefaultEntry("keyParams", function);
                merge(p, keyParams);
                JSONObject style = layout.getDefaultEntry("keyStyles", function);
                merge(style, layout.getKeyEntry("keyStyles", row, column));

                float w = (float) p.optDouble("width", 0);
                float h = (float) p.optDouble("height", 0);
                // The gap before a key is the row's leftMargin for the first column and keySpacing
                // for later ones, unless the key's own leftMargin overrides it. For example,
                // leftMargin 4, keySpacing 6 and widths of 30 place keys at 4, 40 and 76.
                float left = column == 0 ? (float) params.optDouble("leftMargin", 0) : keySpacing;
                x += (float) p.optDouble("leftMargin", left);
                KeyAction key;
                String[] descriptions = strings(p.optJSONArray("desc"));
                if (function) {
                    key = new ControlKey(operation, p.optInt("target"), descriptions);
                } else {
                    String bubble = style.optString("bubbleType");
                    // A bubbleType of "left" or "right" picks that alignment; anything else,
                    // including a missing value, centres the bubble.
                    CharKey charKey = new CharKey(operation, p.optInt("target"), descriptions,
                            p.optBoolean("positionFixed"), bubble.equals("left") ? CharKey.ALIGN_LEFT
                            : bubble.equals("right") ? CharKey.ALIGN_RIGHT : CharKey.ALIGN_CENTER);
                    String kind = kindOf(operation);
                    String titles = layout.getTitles(kind);
                    int index = used.containsKey(kind) ? used.get(kind) : 0;
                    used.put(kind, index + 1);
                    // Keys past the end of the title string get an empty character.
                    setCharacter(charKey, index < titles.length()
                            ? String.valueOf(titles.charAt(index)) : "");
                    // Bubble paddings scale along their own axes, while the bubble text scales by
                    // fontScale like key text.
                    charKey.bubblePaddingTop = (float) style.optDouble("bubblePaddingTop", 0) * scaleY;
                    charKey.bubblePaddingLeft = (float) style.optDouble("bubblePaddingLeft", 0) * scaleX;
                    charKey.bubbleTextSize = (float) style.optDouble("bubbleFontSize", 0) * fontScale;
                    key = charKey;
                }
                // A style title replaces only the shown label. The key's code and character stay
                // those of its title-string character.
                if (style.has("title")) {
                    key.label = style.optString("title");
                }
                key.images = strings(style.optJSONArray("image"));
                key.backgroundColors = colors(style.optJSONArray("backgroundColor"), Color.WHITE);
                key.textColors = colors(style.optJSONArray("color"), Color.BLACK);
                key.textSize = (float) style.optDouble("fontSize", 0) * fontScale;
                key.cornerRadius = (float) style.optDouble("cornerRadius", 0) * fontScale;
                key.shadowColor = parseColor(style.optString("shadowColor"), Color.TRANSPARENT);
                // shadowOffset is read as "dx,dy" and only dy is used, scaled by scaleY; a value
                // that does not split into two parts gives no offset.
                String[] offset = style.optString("shadowOffset", "0,0").split(",");
                key.shadowDy = offset.length == 2 ? Float.parseFloat(offset[1].trim()) * scaleY : 0;
                key.x = x * scaleX;
                key.y = y * scaleY;
                key.width = w * scaleX;
                key.height = h * scaleY;
                keys.add(key);
                // Keys in a row share one y, so they line up at the top, and the row is as tall as
                // its tallest key.
                x += w;
                rowHeight = Math.max(rowHeight, h);
            }
            // The next row starts below the tallest key of this row plus rowSpacing.
            y += rowHeight + (float) params.optDouble("rowSpacing", 0);
        }
    }

    /**
     * Copies every name of source into target, overwriting target's values; nested objects are
     * replaced whole, not merged.
     */
    private static void merge(JSONObject target, JSONObject source) {
        for (java.util.Iterator<String> it = source.keys(); it.hasNext(); ) {
            String name = it.next();
            try {
                target.put(name, source.opt(name));
            } catch (org.json.JSONException e) {
                // names are never null
            }
        }
    }

    /**
     * Any operation other than DIGIT or SYMBOL counts as a letter, so all other character keys
     * share one title string and one shuffle group.
     */
    private static String kindOf(int operation) {
        switch (operation) {
            case KeyOperation.DIGIT:
                return "digit";
            case KeyOperation.SYMBOL:
                return "symbol";
            default:
                return "letter";
        }
    }

    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Returns {normal, pressed}. A missing pressed colour repeats the normal one, and a missing
     * array uses the fallback for both.
     */
    private static int[] colors(JSONArray array, int fallback) {
        int normal = array != null ? parseColor(array.optString(0), fallback) : fallback;
        int pressed = array != null ? parseColor(array.optString(1), normal) : normal;
        return new int[]{normal, pressed};
    }

    private void setCharacter(CharKey key, String character) {
        key.label = character;
        key.code = resolver.getIdForText(character);
        // character is set only the first time, so it keeps the key's original title character
        // while label and code follow each shuffle; setShuffled reads it to start each call from
        // the original order.
        if (key.character == null) {
            key.character = character;
        }
    }

    public int getId() {
        return id;
    }

    /** The id of the layout that this layout's group is built on; see KeyStatus. */
    public int getPanelType() {
        return panelType;
    }

    public float getHeight() {
        return height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText(CharKey key) {
        return key.label;
    }

    /** Whether a pressed character key shows its bubble. */
    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /** Turns the key bubble on or off (SipEditText.setShowBubble). */
    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public void setPressed(KeyAction key, boolean pressed) {
        // A null key is ignored, so a caller can pass the result of a lookup that found nothing.
        if (key != null) {
            key.pressed = pressed;
        }
    }

    /**
     * Remembers the layout that switched here; this layout's back keys return to it.
     */
    public void setReturnButton(KeyButton button) {
        // Every back key of this layout gets the given layout's id as its target, replacing
        // whatever target the layout data gave it.
        for (KeyAction key : keys) {
            if (key.getOperation() == KeyOperation.SWITCH_BACK) {
                key.targetId = button.getId();
            }
        }
    }

    /** Whether the layout has keys that a charset mode shuffles. */
    public boolean usesCharsetMode() {
        // Any CharKey counts, whatever its kind or positionFixed flag.
        for (KeyAction key : keys) {
            if (key instanceof CharKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shuffles the keys of one kind (LETTER, DIGIT or SYMBOL) when shuffled is true, or puts them
     * back in order. Keys marked positionFixed keep their place. Each call shuffles anew.
     */
    public void setShuffled(int operation, Boolean shuffled) {
        String kind = kindOf(operation);
        // Movable keys and their original characters are collected in the same layout order, so
        // with no shuffle character i goes back to key i.
        List<CharKey> movable = new ArrayList<>();
        List<String> characters = new ArrayList<>();
        for (KeyAction key : keys) {
            if (key instanceof CharKey && kindOf(key.getOperation()).equals(kind)
                    && !((CharKey) key).positionFixed) {
                movable.add((CharKey) key);
                characters.add(((CharKey) key).character);
            }
        }
        // Boolean.TRUE.equals treats null like false, so a null argument puts the keys back in
        // order.
        if (Boolean.TRUE.equals(shuffled)) {
            Collections.shuffle(characters, RANDOM);
        }
        for (int i = 0; i < movable.size(); i++) {
            setCharacter(movable.get(i), characters.get(i));
        }
    }

    /**
     * Sets a kind of content (a KeyOperation content constant) on the keys that show it: the done
     * key's text, the back key's styled text (its colour, size and typeface), or the space key's
     * blank (" ") or logo image (null).
     */
    public void setKeyContent(int kind, int flags, String text, Integer textColor, Integer textSize,
            int style, Typeface typeface) {
        for (KeyAction key : keys) {
            int operation = key.getOperation();
            // Each content kind matches keys of exactly one operation; keys of other operations
            // are left alone.
            if (kind == KeyOperation.TEXT_LABEL && operation == KeyOperation.CLOSE) {
                setLabel(key, text);
            } else if (kind == KeyOperation.STYLED_LABEL && operation == KeyOperation.SWITCH_BACK) {
                setLabel(key, text);
                if (textColor != null) {
                    key.textColors = new int[]{textColor, textColor};
                }
                if (textSize != null) {
                    key.textSize = textSize * fontScale;
                }
                // A null typeface gives the default family in the requested style.
                key.typeface = Typeface.create(typeface, style);
            } else if (kind == KeyOperation.PLACEHOLDER && operation == KeyOperation.SPACE) {
                setLabel(key, text);
                if (text == null) {
                    // setLabel has already cleared the old images and cached icons, so draw loads
                    // the logo afresh for both states.
                    key.images = new String[]{"logo_image", "logo_image"};
                }
            }
        }
    }

    private static void setLabel(KeyAction key, String text) {
        key.label = text;
        key.images = null;
        // Clearing the cached drawables makes draw load icons again from the new images instead of
        // showing stale ones.
        key.icons[0] = null;
        key.icons[1] = null;
    }

    public boolean isSpaceInputEnabled() {
        for (KeyAction key : keys) {
            if (key.getOperation() == KeyOperation.SPACE) {
                return true;
            }
        }
        return false;
    }

    public long getSpaceId() {
        // The resolver is asked on each call; no key stores the space's id.
        return resolver.getIdForText(" ");
    }

    /**
     * The key at a point of the panel; a point in the gap next to a key finds that key.
     */
    public KeyAction findKeyAt(float x, float y) {
        KeyAction nearest = null;
        // Only keys within touchSlop of the point are candidates. Among them the closest wins, and
        // because the test is <=, a later key at the same distance replaces an earlier one.
        float best = touchSlop;
        for (KeyAction key : keys) {
            // dx and dy measure how far the point lies outside the key on each axis, 0 within its
            // span, and distance is the larger. For example, a key spanning x 10 to 50 and y 0 to
            // 40 is 3 from the point (53, 20).
            float dx = Math.max(Math.max(key.x - x, x - (key.x + key.width)), 0);
            float dy = Math.max(Math.max(key.y - y, y - (key.y + key.height)), 0);
            float distance = Math.max(dx, dy);
            // A point inside a key returns that key at once, even if a later key also contains it.
            if (distance == 0) {
                return key;
            }
            if (distance <= best) {
                best = distance;
                nearest = key;
            }
        }
        return nearest;
    }

    /**
     * The key that shows this label, else the function key of this type ("delete", "capslock",
     * "switch", "back", "space", "clear", "close"), else null. Its getKeyX/Y/Width/Height are in the
     * panel's pixels.
     */
    public KeyAction findKey(String labelOrType) {
        for (KeyAction key : keys) {
            // Labels of all keys are searched before type names. labelOrType must not be null,
            // since equals is called on it.
            if (labelOrType.equals(key.label)) {
                return key;
            }
        }
        for (KeyAction key : keys) {
            if (key instanceof ControlKey
                    && KeyOperation.typeName(key.getOperation()).equals(labelOrType)) {
                return key;
            }
        }
        return null;
    }

    /** Draws every key, pressed ones in their second colours and images. */
    public void draw(Canvas canvas, Context context, ThemeColor theme) {
        for (KeyAction key : keys) {
            int state = key.pressed ? 1 : 0;
            rect.set(key.x, key.y, key.x + key.width, key.y + key.height);
            // The shadow is the key's rounded rectangle moved down by shadowDy and drawn first, so
            // the key covers all of it except the offset strip; rect is moved back before the key
            // is drawn.
            if (Color.alpha(key.shadowColor) != 0 && key.shadowDy != 0) {
                paint.setColor(key.shadowColor);
                rect.offset(0, key.shadowDy);
                canvas.drawRoundRect(rect, key.cornerRadius, key.cornerRadius, paint);
                rect.offset(0, -key.shadowDy);
            }
            paint.setColor(key.backgroundColors[state]);
            canvas.drawRoundRect(rect, key.cornerRadius, key.cornerRadius, paint);
            // When images holds no entry for the current state, the label is drawn instead.
            if (key.images != null && key.images.length > state) {
                // Icons load on first draw per state and stay cached until setLabel clears them.
                if (key.icons[state] == null) {
                    key.icons[state] = EncodedIcons.getDrawable(context, key.images[state],
                            fontScale, fontScale, theme);
                }
                Drawable icon = key.icons[state];
                // The icon keeps its current size; only its position changes, to centre it on the
                // key.
                int w = icon.getBounds().width();
                int h = icon.getBounds().height();
                int left = (int) (rect.centerX() - w / 2f);
                int top = (int) (rect.centerY() - h / 2f);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else if (key.label != null) {
                paint.setColor(key.textColors[state]);
                paint.setTextSize(key.textSize);
                paint.setTypeface(key.typeface);
                paint.setTextAlign(Paint.Align.CENTER);
                // Paint.Align.CENTER centres the text horizontally, and a baseline half the
                // measured text height below the key's centre centres it vertically.
                canvas.drawText(key.label, rect.centerX(),
                        rect.centerY() + TextMetrics.measureHeight(paint, key.label) / 2, paint);
            }
        }
    }
}
