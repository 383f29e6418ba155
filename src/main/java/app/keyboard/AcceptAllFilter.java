/*
 * Key filter whose acceptKey returns true for every key, so the current text never causes a key to
 * be refused.
 */
package app.keyboard;

import secure.keyboard.view.KeyFilter;
import secure.keyboard.view.SipEditText;

/** Filter that accepts every key. */
public final class AcceptAllFilter implements KeyFilter {
    @Override
    public final boolean acceptKey(SipEditText editText, String key) {
        return true;
    }
}
