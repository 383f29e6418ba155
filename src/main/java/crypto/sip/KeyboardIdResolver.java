/*
 * Turns a key's text into a long id by asking the keyboard's cryptor for the value mapped to that
 * text.
 */
package crypto.sip;

import crypto.sip.key.KeyIdResolver;

final class KeyboardIdResolver implements KeyIdResolver {

    private SecureKeyboard keyboard;

    KeyboardIdResolver(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final long getIdForText(String text) {
        return keyboard.cryptor.findMappedValue(text);
    }
}
