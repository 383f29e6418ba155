package keyboard.layout;

import android.content.Context;
import android.util.SizeF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * One keyboard layout, as KeyboardLayoutLoader reads it from its JSON: "keyboardParams" (id,
 * design width and height, margins, spacings, "columns" per row, "&lt;kind&gt;Titles"),
 * "keyParams" (type, size, leftMargin, target, desc, positionFixed) and "keyStyles" (colours, font,
 * image, title, bubble). Key entries are named key_ROW_COLUMN or key_ROW_FIRST_LAST (a range of
 * columns); normalInputKey and normalFunctionKey hold the defaults of character and function keys.
 */
public final class KeyboardKey {

    private final JSONObject properties;
    /** The id of the layout this one is built on: its own, or its parent's. */
    private final int panelType;
    private Map<String, String> keyTitles = Collections.emptyMap();
    private float scaleX = 1f;
    private float scaleY = 1f;

    /**
     * Works on a copy, since the loader hands the same parent object to each layout built on it.
     * Null properties give an unavailable layout.
     */
    public KeyboardKey(JSONObject properties) {
        this.properties = (JSONObject) copy(properties);
        this.panelType = getId();
    }

    private static Object copy(Object value) {
        try {
            if (value instanceof JSONObject) {
                return new JSONObject(value.toString());
            }
            if (value instanceof JSONArray) {
                return new JSONArray(value.toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return value;
    }

    /** Merges a child layout in: nested objects merge key by key, other values replace. */
    public void mergeProperties(JSONObject child) {
        if (properties != null && child != null) {
            merge(properties, child);
        }
    }

    private static void merge(JSONObject target, JSONObject source) {
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = source.opt(key);
            Object old = target.opt(key);
            try {
                if (value instanceof JSONObject && old instanceof JSONObject) {
                    merge((JSONObject) old, (JSONObject) value);
                } else {
                    target.put(key, copy(value));
                }
            } catch (JSONException e) {
                // a key name is never null here
            }
        }
    }

    /** The characters of each kind ("digit", "letter", "symbol") for layouts that name none. */
    public void setKeyTitles(Map<String, String> titles) {
        keyTitles = titles != null ? titles : Collections.<String, String>emptyMap();
    }

    /** The layout's own titles of a kind, else those of its group, else "". */
    public String getTitles(String kind) {
        String titles = getKeyboardParams().optString(kind + "Titles", null);
        if (titles == null) {
            titles = keyTitles.get(kind);
        }
        return titles != null ? titles : "";
    }

    public boolean isAvailable() {
        return properties != null && getSize().getWidth() > 0 && getSize().getHeight() > 0
                && getKeyboardParams().optJSONArray("columns") != null;
    }

    /** The design size that the layout's numbers are given in. */
    public SizeF getSize() {
        JSONObject params = getKeyboardParams();
        return new SizeF((float) params.optDouble("width", 0), (float) params.optDouble("height", 0));
    }

    /** Scales the design size to the given size in pixels. */
    public void applyScreenSize(Context context, int width, int height) {
        SizeF size = getSize();
        scaleX = width / size.getWidth();
        scaleY = height / size.getHeight();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getId() {
        return getKeyboardParams().optInt("id");
    }

    public int getPanelType() {
        return panelType;
    }

    public JSONObject getKeyboardParams() {
        JSONObject params = properties != null ? properties.optJSONObject("keyboardParams") : null;
        return params != null ? params : new JSONObject();
    }

    private JSONObject section(String name) {
        JSONObject section = properties != null ? properties.optJSONObject(name) : null;
        return section != null ? section : new JSONObject();
    }

    /** A copy of normalFunctionKey or normalInputKey of "keyParams" or "keyStyles". */
    public JSONObject getDefaultEntry(String sectionName, boolean function) {
        JSONObject entry = section(sectionName).optJSONObject(
                function ? "normalFunctionKey" : "normalInputKey");
        return entry != null ? (JSONObject) copy(entry) : new JSONObject();
    }

    /**
     * The entries of a section that name the key at row and column, merged: ranges first, then the
     * key's own entry.
     */
    public JSONObject getKeyEntry(String sectionName, int row, int column) {
        JSONObject section = section(sectionName);
        JSONObject merged = new JSONObject();
        JSONObject own = null;
        for (Iterator<String> it = section.keys(); it.hasNext(); ) {
            String name = it.next();
            String[] parts = name.split("_");
            if (!parts[0].equals("key") || parts.length < 3 || parts.length > 4) {
                continue;
            }
            try {
                if (Integer.parseInt(parts[1]) != row) {
                    continue;
                }
                int first = Integer.parseInt(parts[2]);
                int last = parts.length == 4 ? Integer.parseInt(parts[3]) : first;
                if (parts.length == 3 && first == column) {
                    own = section.optJSONObject(name);
                } else if (parts.length == 4 && column >= first && column <= last) {
                    mergeInto(merged, section.optJSONObject(name));
                }
            } catch (NumberFormatException e) {
                // not a key entry
            }
        }
        mergeInto(merged, own);
        return merged;
    }

    private static void mergeInto(JSONObject target, JSONObject source) {
        if (source != null) {
            merge(target, source);
        }
    }
}
