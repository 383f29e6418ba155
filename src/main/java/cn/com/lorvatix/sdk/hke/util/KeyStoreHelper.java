package cn.com.lorvatix.sdk.hke.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.log.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

/**
 * The device keystore ("AndroidKeyStore") side of a token: one EC P-256 signing key per token id,
 * unlocked by the biometric prompt.
 */
public final class KeyStoreHelper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS_PREFIX = "HKE_BIOMETRIC_";

    private KeyStoreHelper() {
    }

    /**
     * The keystore alias of a token's key, or null for a missing token id.
     */
    public static String getAlias(String tokenId) {
        return TextUtils.isEmpty(tokenId) ? null : ALIAS_PREFIX + tokenId;
    }

    /**
     * The loaded device keystore, or null when the device has none.
     */
    public static KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            Logger.warn(KeyStoreHelper.class, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Creates (or replaces) the key pair under alias: EC P-256, for signing with SHA-256, usable only
     * after the user has authenticated.
     */
    public static KeyPair generateKeyPair(KeyPairGenerator generator, String alias)
            throws GeneralSecurityException {
        generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKeyPair();
    }

    public static void initSign(KeyStore keyStore, Signature signature, String alias)
            throws GeneralSecurityException {
        signature.initSign((PrivateKey) keyStore.getKey(alias, null));
    }

    /**
     * Base64 of the encoded public key under alias, or null when there is none.
     */
    public static String getPublicKey(KeyStore keyStore, String alias) {
        try {
            Certificate certificate = keyStore.getCertificate(alias);
            return certificate == null ? null
                    : Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.warn(KeyStoreHelper.class, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Signs data with the signature already initialised (and unlocked) for the key under alias, and
     * gives the Base64 signature; null when the key is gone or signing fails.
     */
    public static String sign(KeyStore keyStore, Signature signature, byte[] data, String alias) {
        try {
            if (!keyStore.containsAlias(alias)) {
                return null;
            }
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.error(KeyStoreHelper.class, e.getLocalizedMessage(), e);
            return null;
        }
    }
}
