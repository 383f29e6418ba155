/*
 * Computes the MD5 digest of a byte array and writes it as lower-case hex text, two digits per
 * byte with the high nibble first.
 */
package com.lorvatix.mobile.pdfreader.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public final class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestUtil() {
    }

    static MessageDigest newDigest() {
        try {
            // MD5 is required on every Java platform, so the wrapped exception is not expected in
            // practice.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hexDigest(byte[] data) {
        return toHex(newDigest().digest(data));
    }

    static String toHex(byte[] bytes) {
        // MD5 gives 16 bytes, so the text is 32 characters long.
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // A byte of 0xA7 (-89) sign-extends to -6 under the shift, and masking with 0xF gives
            // 10, which is 'a'; the low nibble is 7.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
