/*
 * Builds keyboard layout descriptions from JSON text held in this class and turns them into rows
 * of KeyboardKey objects for one keyboard type and theme. getInstance keeps one shared loader and
 * builds a new one when the type or theme changes. The private constructor runs loadLayouts once.
 * loadLayouts picks an index of layout groups, asks getLayoutString for each group's JSON (dark or
 * light, tablet or phone) and stores the parsed layouts in layoutJson, with the group lists in
 * layoutArrays and layoutKeys. getLayoutRows later reads those three fields and builds one
 * KeyboardKey per index entry, merging a child layout over its parent when the entry names one.
 * The layout JSON is chosen at construction, so a later change of context or device form has no
 * effect until a new instance is built.
 */
package keyboard.layout;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.keyboard.DisplayUtil;
import crypto.sip.KeyboardType;
import crypto.sip.ThemeColor;

/**
 * Final, with only a private constructor, so getInstance is the only way to get a loader, and all
 * callers share the single instance it caches.
 */
public final class KeyboardLayoutLoader {
    /**
     * The last loader built, shared by all callers. It is replaced each time getInstance asks for
     * a different keyboard type or theme, so switching between two types rebuilds the loader and
     * parses the JSON again on every switch.
     */
    private static KeyboardLayoutLoader instance;
    /**
     * Read only by the light and dark getters, which pass it to DisplayUtil.isTablet during
     * loading. It is the context given when this instance was built; later getInstance calls never
     * replace it.
     */
    private Context context;
    /**
     * Together with theme, this forms the cache key that getInstance compares by identity. It also
     * selects the switch case in loadLayouts.
     */
    private KeyboardType keyboardType;
    /**
     * Selects which index loadLayouts accepts and whether getLayoutString tries the dark getter
     * first. Any value other than LIGHT or DARK, null included, makes loadLayouts stop and return
     * false.
     */
    private ThemeColor theme;
    /**
     * A lookup table from layout name, such as CompleteLetterLayout_small, to that layout's
     * properties. For QWERT_KEYBOARD it is the union of three group strings; for the other handled
     * types it is one parsed string. getLayoutRows finds layouts here by the index's fileName and
     * parent values, so each of those names must be a top-level key. It stays null for unhandled
     * types, for an unknown theme and when a single-group parse fails.
     */
    private JSONObject layoutJson;
    /**
     * Parallel to layoutKeys: layoutArrays[i] is the index entry list for the group named
     * layoutKeys[i]. getLayoutRows reads both at the same index, so they must be sized and filled
     * together.
     */
    private JSONArray[] layoutArrays;
    /**
     * Group names, used three ways: as the key into the index, as the argument to getLayoutString
     * and as the argument to KeyTitleProvider.getKeyTitles when rows are built. A new name needs
     * an index entry and a case in both getLightLayoutJson and getDarkLayoutJson.
     */
    private String[] layoutKeys;

    /**
     * When the cached loader has the same keyboard type and theme, it is returned unchanged, even
     * if a different context is passed. Only a change of type or theme builds a new loader, which
     * reads the JSON again.
     */
    public static KeyboardLayoutLoader getInstance(Context context, KeyboardType keyboardType, ThemeColor theme) {
        // For example, a cached QWERT_KEYBOARD/LIGHT loader is reused for another
        // QWERT_KEYBOARD/LIGHT request. A NUMBER_KEYBOARD/LIGHT or QWERT_KEYBOARD/DARK request
        // replaces it.
        if (instance == null || instance.keyboardType != keyboardType || instance.theme != theme) {
            instance = new KeyboardLayoutLoader(context, keyboardType, theme);
        }
        return instance;
    }

    private KeyboardLayoutLoader(Context context, KeyboardType keyboardType, ThemeColor theme) {
        this.context = context;
        this.keyboardType = keyboardType;
        this.theme = theme;
        // The fields are set first because loadLayouts reads theme, and through the layout getters
        // it reads context. The boolean it returns is ignored here, so a failed load shows up only
        // in getLayoutRows: either it returns null or it builds layouts from missing properties.
        loadLayouts(keyboardType);
    }

    // The dark theme falls back to the light layout when it has none of its own.
    private String getLayoutString(String layoutKey) {
        String layoutJsonString = null;
        // A null theme, or any theme other than DARK, skips straight to the light getter below.
        if (theme == ThemeColor.DARK) {
            layoutJsonString = getDarkLayoutJson(layoutKey);
        }
        // For each of the six group names, getDarkLayoutJson returns a non-empty string. The light
        // fallback is therefore reached only for a name neither getter knows, and in that case it
        // returns null as well.
        if (layoutJsonString == null || layoutJsonString.length() == 0 || layoutJsonString.equals("{}")) {
            layoutJsonString = getLightLayoutJson(layoutKey);
        }
        return layoutJsonString;
    }

    /**
     * Copies each top-level member of source into target and returns target itself, so the call
     * changes its first argument; the callers here ignore the return value. optJSONObject gives
     * null for a member that is not a JSON object, and putOpt does nothing with a null value, so
     * only object-valued members are copied. A name already present in target is overwritten by
     * the source's value.
     */
    private static JSONObject mergeJson(JSONObject target, JSONObject source) {
        if (source == null) {
            // A null source leaves target unchanged. This lets loadLayouts pass group objects that
            // were never parsed.
            return target;
        }
        for (Iterator<String> it = source.keys(); it.hasNext();) {
            String key = it.next();
            JSONObject objectValue = source.optJSONObject(key);
            // putOpt declares JSONException. It is swallowed here, so a member that fails to copy
            // is skipped and the loop goes on with the rest.
            try {
                target.putOpt(key, objectValue);
            } catch (JSONException e) {
            }
        }
        return target;
    }

    /**
     * Fills layoutArrays, layoutKeys and layoutJson for the requested type from the index and the
     * group strings. It returns false when the theme is unknown or any JSON parse throws, and
     * otherwise true. Fields assigned before a failure keep their values. A null keyboardType
     * makes the switch throw NullPointerException, which the JSONException handler does not catch.
     */
    private boolean loadLayouts(KeyboardType keyboardType) {

        try {
            JSONObject index = null;
            // The LIGHT and DARK index strings are the same. Only the group strings differ by
            // theme, so this branch decides only whether loading goes on.
            if (theme == ThemeColor.LIGHT) {
                // The index maps each group name to its layouts in order. An entry's fileName is a
                // top-level name inside that group's layout string, and parent names the layout it
                // is built on in getLayoutRows.
                index = new JSONObject(
                        "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital_ferry\",\"parent\":\"CompleteLetterLayout_small\"}],\"digit\":[{\"fileName\":\"CompleteDigitLayout\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else if (theme == ThemeColor.DARK) {
                // Identical to the LIGHT index text. If only one of them were edited, the two
                // themes would list different layouts.
                index = new JSONObject(
                        "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital_ferry\",\"parent\":\"CompleteLetterLayout_small\"}],\"digit\":[{\"fileName\":\"CompleteDigitLayout\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else {
                // Returning here leaves all three layout fields null, so getLayoutRows returns
                // null for such a theme.
                return false;
            }

            // Each case sizes layoutArrays and layoutKeys to the number of groups it uses: three
            // for QWERT_KEYBOARD and one for each other handled type. That length becomes the
            // number of rows getLayoutRows returns.
            switch (keyboardType) {
                case QWERT_KEYBOARD: // 普通
                    // The group order set here is the row order returned by getLayoutRows: letter,
                    // symbol, digit.
                    layoutArrays = new JSONArray[3];
                    layoutKeys = new String[3];
                    // optJSONArray returns null for a group name missing from the index.
                    // getLayoutRows then leaves that row null instead of failing.
                    layoutArrays[0] = index.optJSONArray("letter");
                    layoutArrays[1] = index.optJSONArray("symbol");
                    layoutArrays[2] = index.optJSONArray("digit");
                    layoutKeys[0] = "letter";
                    layoutKeys[1] = "symbol";
                    layoutKeys[2] = "digit";

                    // Starts empty so the three group objects can be merged into one lookup table.
                    // Because it is assigned before any parsing, a parse failure below leaves
                    // layoutJson empty but not null while layoutArrays is already filled.
                    // getLayoutRows would then pass null properties to KeyboardKey.
                    layoutJson = new JSONObject();

                    String complete_letter_json = getLayoutString("letter");
                    JSONObject complete_letter_obj = null;
                    // The letter string is checked only for null, while the symbol and digit
                    // strings are also checked for empty. An empty letter string would make new
                    // JSONObject throw, and loadLayouts would return false.
                    if(complete_letter_json != null) {
                        complete_letter_obj = new JSONObject(complete_letter_json);
                    }
                    JSONObject complete_symbol_obj = null;
                    String complete_symbol_json = getLayoutString("symbol");
                    // A null or empty symbol string leaves complete_symbol_obj null, which
                    // mergeJson ignores. The symbol row would then find no properties under
                    // CompleteSymbolLayout.
                    if (complete_symbol_json != null && complete_symbol_json.length() != 0) {
                        complete_symbol_obj = new JSONObject(complete_symbol_json);
                    }
                    JSONObject complete_digit_obj = null;
                    String complete_digit_json = getLayoutString("digit");
                    if (complete_digit_json != null && complete_digit_json.length() != 0) {
                        complete_digit_obj = new JSONObject(complete_digit_json);
                    }
                    // The merge order is letter, symbol, digit. The top-level names (three letter
                    // layouts, CompleteSymbolLayout and CompleteDigitLayout) are all different, so
                    // no group overwrites another; if two groups shared a name, the later merge
                    // would win.
                    mergeJson(layoutJson, complete_letter_obj);
                    mergeJson(layoutJson, complete_symbol_obj);
                    // The switch targets in these strings match keyboardParams ids across groups.
                    // The letter layout's key_3_0 targets 2, the id of CompleteSymbolLayout. The
                    // symbol and digit layouts' key_3_0 targets 11, the id of
                    // CompleteLetterLayout_small. After this merge, all those layouts sit in one
                    // layoutJson.
                    mergeJson(layoutJson, complete_digit_obj);
                    break;
                case NUMBER_KEYBOARD: // 纯数字
                    // One group, so getLayoutRows returns a single row holding the one
                    // PureDigitLayout.
                    layoutArrays = new JSONArray[1];
                    layoutKeys = new String[1];
                    layoutArrays[0] = index.optJSONArray("pureDigit");
                    layoutKeys[0] = "pureDigit";
                    // Single-group types parse the string straight into layoutJson, with no merge.
                    // The string's one top-level name matches the index fileName for the group. A
                    // parse failure here leaves layoutJson null, so getLayoutRows returns null.
                    layoutJson = new JSONObject(getLayoutString("pureDigit"));
                    break;
                case NUMBER_DECIMAL_KEYBOARD: // 金额
                    layoutArrays = new JSONArray[1];
                    layoutKeys = new String[1];
                    layoutArrays[0] = index.optJSONArray("digitMoney");
                    layoutKeys[0] = "digitMoney";
                    // DigitMoneyLayout, id 4, is parsed the same way as the pure digit case above.
                    layoutJson = new JSONObject(getLayoutString("digitMoney"));
                    break;
                case IDENTITY_KEYBOARD: // 身份证号
                    layoutArrays = new JSONArray[1];
                    layoutKeys = new String[1];
                    layoutArrays[0] = index.optJSONArray("digitId");
                    layoutKeys[0] = "digitId";
                    // DigitIdLayout, id 3, likewise. Its string differs from the digitMoney one
                    // only in id and digitTitles.
                    layoutJson = new JSONObject(getLayoutString("digitId"));
                    break;
                // Other keyboard types leave layoutArrays and layoutJson null yet still return
                // true, and getLayoutRows then returns null.
                default:
                    break;
            }
            // Reached for every type, unhandled ones included, so true means only that no parse
            // threw.
            return true;

        } catch (JSONException e) {
        }

        // Reached only after a JSONException. The exception is dropped without logging, so the
        // caller sees nothing but false.
        return false;
    }
    /**
     * Returns the light-theme JSON for one group name, or null for a name the switch lacks. Each
     * string is an object keyed by layout name. Each layout has keyboardParams (id, size, margins,
     * spacing, titles and a columns count per row), keyStyles and keyParams. Tablet variants use a
     * 1530 by 496 keyboard with larger keys and fonts; phone variants use 750 by 432. isTablet is
     * queried on every call.
     */
    private String getLightLayoutJson(String layoutKey) {
        boolean isTablet = DisplayUtil.isTablet(context);
        String layout = null;
        // A switch on a String compares with equals, so a null layoutKey would throw
        // NullPointerException. The callers here pass only literal group names.
        switch (layoutKey){
            case "letter":
                if(isTablet) {
                    // Tablet letter geometry: ten 137-wide keys with nine keySpacing gaps of 16
                    // total 1370 + 144 = 1514, leaving 16 of the 1530 width, twice the leftMargin
                    // of 8. The last row's nine keys (columns[3]) include two 213.5-wide ones:
                    // 2×213.5 + 7×137 + 8×16 = 1514 as well.
                    layout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                // With the literals as written, tablets keep the tablet string and all other
                // devices get the phone string. The null, empty and "{}" tests take effect only if
                // a tablet literal is emptied. The same rule is repeated in every case of both
                // getters.
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // Phone letter geometry: 10×63 + 9×12 = 738, leaving 12 of the 750 width,
                    // twice the leftMargin of 6; the last row gives 2×100.5 + 7×63 + 8×12 = 738
                    // too. Only phone variants set isShowBubble true and the bubble padding and
                    // font fields. In each letter string the capital layout reverses the capslock
                    // image pair, and the capslock targets link ids: small 11 to 12, capital 12 to
                    // 11, capital_ferry 13 to 12.
                    layout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":100.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":100.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                break;
            case "symbol":
                if(isTablet) {
                    // symbolTitles is escaped twice, once for Java and once for JSON. In the
                    // source, \\\" becomes \" in the JSON text and one quote after parsing, and
                    // \\\\ becomes one backslash. The parsed titles have 32 characters, which fill
                    // the 10+9+8+7 = 34 positions of columns less the back and delete entries.
                    // Tablet row 1: 9×137 + 8×16 = 1361, and 1530 − 1361 = 169 = 2×84.5, the
                    // leftMargin on key_1_0.
                    layout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // The phone leftMargin values equal half the width left over in a short row.
                    // Row 1: 9×63 + 8×12 = 663, and 750 − 663 = 87 = 2×43.5. Row 2: 8×63 + 7×12 =
                    // 588, and 750 − 588 = 162 = 2×81. Here bubble fields are set only on key_0_0
                    // and key_0_9.
                    layout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":43.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":81},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":78},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":49.5,\"width\":78},\"key_3_0\":{\"type\":\"back\",\"width\":100.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":100.5,\"type\":\"delete\",\"leftMargin\":49,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digit":
                if(isTablet) {
                    // CompleteDigitLayout, id 14, is a 3 by 4 grid: 3×494 + 2×16 = 1514, the same
                    // row total as the letter keys. Its ten digitTitles fill twelve positions less
                    // the switch key (target 11) and the delete key.
                    layout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // 3×238 + 2×12 = 738, the same as a phone letter row. Vertical spacing is
                    // tighter than in the phone letter layout: topMargin 10, bottomMargin 6 and
                    // rowSpacing 12, against 16, 8 and 24.
                    layout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "pureDigit":
                if(isTablet) {
                    // columns [3,3,3,2] give eleven positions: ten digits plus delete, with no
                    // switch key. The last row's digit has leftMargin 518 = 8 + 494 + 16, the edge
                    // margin plus one key and one gap.
                    layout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // The same sum with phone sizes: 256 = 6 + 238 + 12.
                    layout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":256},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitMoney":
                if(isTablet) {
                    // digitTitles "123456789.0" has eleven characters for the 3+3+3+3 = 12
                    // positions less the delete key. key_3_0 carries positionFixed true, which the
                    // pure digit strings do not.
                    layout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // The same grid as the tablet string above. Only sizes, margins, spacing and
                    // font sizes (48 and 36 against 56 and 40) differ.
                    layout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitId":
                if(isTablet) {
                    // Same structure as the digitMoney strings, with id 3. digitTitles
                    // "123456789X0" also has eleven characters for twelve positions less delete.
                    layout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // Phone variant of the identity grid, with 238 by 95 keys.
                    layout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
        }
        return layout;
    }


    /**
     * Mirrors getLightLayoutJson with the same names, ids, geometry and tablet-or-phone rule; only
     * colours differ. The background is #000000, input keys use #3A3A3A and #5A5A5A with white
     * text, function keys use #5A5A5A and #7A7A7A, and shadowColor has eight hex digits instead of
     * six. A geometry edit must be repeated in both getters and in both device variants for the
     * themes to stay alike.
     */
    private String getDarkLayoutJson(String layoutKey) {
        // Returns null for an unknown name, and getLayoutString then falls back to the light
        // getter.
        boolean isTablet = DisplayUtil.isTablet(context);
        String layout = null;
        switch (layoutKey){
            case "letter":
                if(isTablet) {
                    layout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                // Same selection rule as in the light getter: the phone string replaces the layout
                // whenever the device is not a tablet.
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    layout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":100.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":100.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                break;
            case "symbol":
                if(isTablet) {
                    // symbolTitles has the same double escaping as in the light symbol strings.
                    layout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    layout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":43.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":81},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":78},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":49.5,\"width\":78},\"key_3_0\":{\"type\":\"back\",\"width\":100.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":100.5,\"type\":\"delete\",\"leftMargin\":49,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digit":
                if(isTablet) {
                    layout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // The phone dark digit grid keeps the light sizes: 3×238 + 2×12 = 738.
                    layout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "pureDigit":
                if(isTablet) {
                    layout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    // leftMargin 256 on the last row's digit matches the light phone string.
                    layout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":256},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitMoney":
                if(isTablet) {
                    layout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    layout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitId":
                if(isTablet) {
                    layout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if(layout == null || layout.length() == 0 || layout.equals("{}") || !isTablet) {
                    layout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
        }
        // null only when layoutKey matched no case.
        return layout;
    }

    /**
     * Returns a jagged array with one row per group and one KeyboardKey per index entry. It
     * returns null when loading left layoutArrays or layoutJson unset. A row stays null when its
     * group is missing from the index, and an element stays null when its entry is not a JSON
     * object. Each call builds new KeyboardKey objects and asks KeyTitleProvider for titles again.
     */
    public final KeyboardKey[][] getLayoutRows() {
        if (layoutArrays == null || layoutJson == null) {
            return null;
        }

        // Row i is the layout group named layoutKeys[i], and each entry in it
        // is one whole layout of that group, in index order. For QWERT_KEYBOARD, row 0 holds the
        // small, capital and capital_ferry letter layouts, row 1 the symbol layout and row 2 the
        // digit layout. A new array is built on every call.
        KeyboardKey[][] layoutRows = new KeyboardKey[layoutArrays.length][];
        for (int row = 0; row < layoutArrays.length; row++) {
            JSONArray entries = layoutArrays[row];
            if (entries == null) {
                continue;
            }
            // Sized to the entry count even if some entries are skipped below, so skipped slots
            // stay null.
            KeyboardKey[] layouts = new KeyboardKey[entries.length()];
            layoutRows[row] = layouts;

            for (int col = 0; col < entries.length(); col++) {
                JSONObject entry = entries.optJSONObject(col);
                if (entry == null) {
                    continue;
                }

                // An entry without parent, such as CompleteLetterLayout_small, gets a parentName
                // that names no layout in layoutJson. parentProperties is then null, and the
                // standalone branch runs.
                String fileName = entry.optString("fileName");
                String parentName = entry.optString("parent");

                // properties is null when fileName names nothing in layoutJson, for example when a
                // group string failed to load. It is passed on to KeyboardKey or mergeProperties
                // without a check.
                JSONObject properties = layoutJson.optJSONObject(fileName);
                JSONObject parentProperties = layoutJson.optJSONObject(parentName);

                // Traced for QWERT_KEYBOARD row 0: entry 0 (small) has no parent and is built from
                // its own properties. Entries 1 and 2 name CompleteLetterLayout_small as parent,
                // so each starts from the small layout's properties and then takes the capital or
                // capital_ferry properties on top.
                if (parentProperties == null) { // no parent layout
                    KeyboardKey layout = new KeyboardKey(properties);
                    // Every layout in a row gets titles for the row's group name. The small,
                    // capital and capital_ferry layouts all receive
                    // KeyTitleProvider.getKeyTitles("letter").
                    layout.setKeyTitles(KeyTitleProvider.getKeyTitles(layoutKeys[row]));
                    layoutRows[row][col] = layout;
                } else {
                    // Child layouts such as CompleteLetterLayout_capital carry only the keys they
                    // change: a new id, the upper-case titles and the capslock image and target.
                    // So the layout starts from the parent's properties and then merges the child's
                    // in.
                    KeyboardKey layout = new KeyboardKey(parentProperties);
                    // The child's properties are merged after the parent's constructor, so child
                    // values are the later ones applied.
                    layout.mergeProperties(properties);
                    layout.setKeyTitles(KeyTitleProvider.getKeyTitles(layoutKeys[row]));
                    layoutRows[row][col] = layout;
                }

            }
        }

        // Rows and elements can be null as described above, so code that walks the result meets
        // null entries whenever a group or entry is missing.
        return layoutRows;
    }

}
