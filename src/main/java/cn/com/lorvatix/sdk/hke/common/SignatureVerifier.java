package cn.com.lorvatix.sdk.hke.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Certificate kinds and the string comparisons the SDK uses.
 */
public final class SignatureVerifier {

    /**
     * Algorithm of a certificate; CFCACertificate stores and parcels the ordinal.
     */
    public enum CertType {
        RSA, SM2, UNKNOWN
    }

    /**
     * What a certificate's key may be used for; CFCACertificate stores and parcels the ordinal.
     */
    public enum KeyUsage {
        USAGE_NONE, USAGE_SIGN, USAGE_ENCRYPT, USAGE_SIGN_AND_ENCRYPT
    }

    private SignatureVerifier() {
    }

    /**
     * Null-safe equality: two nulls are equal, as Token.hashCode treats them alike.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whether two ids or keys match: both present and equal, compared in constant time. A null
     * never matches.
     */
    public static boolean matches(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The message shown for a result code whose native description is not meant for the user.
     */
    public static String getErrorMessage(int code) {
        return "操作失败，请稍后重试(0x" + Integer.toHexString(code) + ")";
    }
}
