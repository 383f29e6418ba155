package keyboard.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * The characters that the character keys of a layout group type, by kind, in key order. A layout
 * that gives its own "&lt;kind&gt;Titles" (as the capital letter layouts do) uses those instead.
 */
public final class KeyTitleProvider {

    private static final String DIGITS = "1234567890";

    private KeyTitleProvider() {
    }

    public static Map<String, String> getKeyTitles(String group) {
        Map<String, String> titles = new HashMap<>();
        switch (group) {
            case "letter":
                titles.put("digit", DIGITS);
                titles.put("letter", "qwertyuiopasdfghjklzxcvbnm");
                break;
            case "symbol":
                titles.put("symbol", "!@#$%^&*()-_+{}[]<>:;\"',.?=/\\|~`");
                break;
            case "digit":
            case "pureDigit":
                titles.put("digit", DIGITS);
                break;
            case "digitMoney":
                titles.put("digit", "123456789.0");
                break;
            case "digitId":
                titles.put("digit", "123456789X0");
                break;
            default:
                break;
        }
        return titles;
    }
}
