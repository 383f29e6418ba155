/*
 * Decides whether a key label may be entered into a given SipEditText; returning false rejects the
 * key.
 */
package secure.keyboard.view;

public interface KeyFilter {
    boolean acceptKey(SipEditText editText, String key);
}
