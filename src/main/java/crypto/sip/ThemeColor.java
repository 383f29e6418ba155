/*
 * Two theme color choices, DARK and LIGHT.
 */
package crypto.sip;

public enum ThemeColor {

    DARK,
    LIGHT

}
