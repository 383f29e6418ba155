package app.keyboard;

import secure.keyboard.view.KeyFilter;
import secure.keyboard.view.SipEditText;

public final class IdCardInputFilter implements KeyFilter {
    /**
     * Length is read before the key is added, so at 17 characters an "X" becomes the 18th. Only
     * uppercase "X" is limited; "x" passes like any other key.
     */
    @Override
    public final boolean acceptKey(SipEditText editText, String key) {
        // at most 18 characters; X only as the 18th
        return (!key.equals("X") || editText.getText().length() >= 17) &&
                (editText.getText().length() < 18);
    }

}
