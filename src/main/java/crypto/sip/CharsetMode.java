/*
 * Four character-set choices: none, only digits, only letters, or all.
 */
package crypto.sip;

public enum CharsetMode {

    NONE,
    ONLY_DIGITAL,
    ONLY_LETTER,
    ALL

}
