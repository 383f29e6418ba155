/*
 * Key filter for decimal amounts that tests the text the key would produce. It limits the digits
 * before the dot to maxIntegerDigits, where zero or less means no limit, and the digits after it
 * to maxDecimalDigits.
 */
package app.keyboard;

import secure.keyboard.view.KeyFilter;
import secure.keyboard.view.SipEditText;

public final class DecimalInputFilter implements KeyFilter {
    private int maxIntegerDigits = 0;
    private int maxDecimalDigits = 2;

    public DecimalInputFilter(int maxIntegerDigits, int maxDecimalDigits) {
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public final boolean acceptKey(SipEditText editText, String key) {
        // A dot is refused when the text already has one or is empty, so the value can hold one
        // dot at most and never starts with one.
        if ((editText.getText().toString().contains(".") || editText.getText().toString().length() == 0) && ".".equals(key)) {
            return false;
        }
        // The candidate is split on the dot; for example, "12.3" plus "4" gives ["12","34"], which
        // passes when maxDecimalDigits is 2. A trailing dot, as in "12.", yields only ["12"]
        // because split drops trailing empty strings, so that case is handled by the else branch.
        String[] inputArr = String.format("%s%s", editText.getText().toString(), key).split("\\.");
        if (inputArr.length > 2) {
            return false;
        } else if (inputArr.length == 2) {
            String integerStr = inputArr[0];
            String decimalStr = inputArr[1].trim();
            // When maxDecimalDigits is zero or less, any text that has a decimal part is refused.
            return (integerStr.length() > 0
                    && maxDecimalDigits > 0 && decimalStr.length() <= maxDecimalDigits
                    && (maxIntegerDigits <= 0 || integerStr.length() <= maxIntegerDigits));
        } else {
            return (maxIntegerDigits <= 0 || inputArr[0].length() <= maxIntegerDigits
                    || inputArr[0].startsWith("0"));
        }
    }

}
