package crypto.sip.key;

/**
 * Gives the opaque id under which a key's character is known to the cryptor. A character key
 * hands this id, never its character, to the input buffer.
 */
public interface KeyIdResolver {

    long getIdForText(String text);
}
