/*
 * Java side of a JNI bridge: loading the class loads the HKELocal library. Each instance
 * initialises native state with a context, a public key string and whether the optional
 * masfteecadaptor library could be loaded. transact validates a CommandRequest, mostly maps null
 * token fields to empty strings, and dispatches by type to one native call. When the request
 * carries a Signature, it first signs a native-produced string with an Android Keystore key.
 * authenticate runs native authentication and then adjusts the reported biometry state against the
 * local key. Static @Keep methods build key-generation specs for RSA, EC and AES-GCM keys.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.data.ShieldDeviceInfo;
import cn.com.lorvatix.sdk.hke.data.ShieldStatistics;
import cn.com.lorvatix.sdk.hke.data.Token;
import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.common.SignatureVerifier;
import cn.com.lorvatix.sdk.hke.security.exception.CheckException;
import cn.com.lorvatix.sdk.hke.errors.ErrorCodes.TxException;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * 用于访问本地共享库的API
 */
public final class HKENative {
    static {
        // Runs once at class initialisation, so the native methods are bound before any
        // constructor or static call. If the library is absent, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("HKELocal");
    }

    /**
     * loadAdapter runs first, so the native init learns whether the adapter library is available.
     * When created through HKEManager.NativeFactory, pubKey is an empty string if the meta-data
     * has none.
     */
    public HKENative(Context context, String pubKey) {
        initNative(context, pubKey, loadAdapter());
    }

    /**
     * Called by transact for type 6011 with the raw bytes. It also receives either signed data
     * with an empty alias and secret, or an alias and secret with empty signed data.
     */
    private native JniResult<String> _0423f4ac2c57014ef0cd09372cfd64f4d43714c9(String tokenId, String tokenLabel,
            byte[] rawData, String keyAlias, String secret, String signedData);

    /**
     * Called by authenticate with the session id, the token label or an empty string, and the
     * extra data.
     */
    private native JniResult<HKEApiResult> _0aa705a60233828a652dc46e6e12f914e1a29abe(String sessionId,
            String tokenLabel, String extra);

    public static native JniResult<CFCACertificate> _0b632bdea663fdd9162defcf7b4d873400b7dc80(byte[] encoded);

    private native JniResult<String> _0eee171d72443bf92eae66b5c9743e1e7c5246ec(String first, String second);

    private native JniResult<String> _1b8d95a9eb9df89937e0e832e45ad233e9456e49(String first, String second);

    public static native void _1e7b05019f6eeda307a9d6520a9576f450a23f16(boolean flag, String value);

    private native JniResult<String> _221dc94f7a2c8b4df1127b31adce6cf518677bf2();

    private native JniResult<String> _2a239734ef359645548db120548a28bd340a1a03(String first, String second);

    private native JniResult<ShieldStatistics> _2c3fbb43140eed3561ac276b1dcd8a6d3f5d7b94();

    /**
     * Called by transact for type 6002 with the token id and label.
     */
    private native JniResult<String> _497d433a99a7f787bba9dcd97591b011e6fa0c89(String tokenId, String tokenLabel);

    /**
     * Called for type 6006 with the token, its key alias and its secret, all checked non-null
     * first.
     */
    private native JniResult<String> _4db0083e0e40e6b068683a3227ee0f2c8ee2a45f(String tokenId, String tokenLabel,
            String keyAlias, String secret);

    /**
     * Called by initNative from the constructor.
     */
    private native void _5140ba6e988247e6303aa61f4fc146c4bbfaaf15(Context context, String pubKey, boolean adapterLoaded);

    /**
     * Called for type 6004. Depending on whether the request carries a Signature, either keyAlias
     * and secret or signedData is empty, and extraData holds the request's extra data or an empty
     * string.
     */
    private native JniResult<String> _5370484a3ea38fb9ac524d99e629bd89f289075e(String tokenId, String tokenLabel,
            String keyAlias, String secret, String signedData, String extraData);

    /**
     * Called for type 6010 with the token id and label.
     */
    private native JniResult<String> _56848be21dac5ec4116e497c4bdf7775cad5ea59(String tokenId, String tokenLabel);

    private static native JniResult<byte[]> _6fea7de83f2a3e96d1e540727038ba4e6b573f23(byte[] first, byte[] second);

    public static native String _7eccb844b6c600866a5d4510be0656fa83cf8a49(Context context);

    private native JniResult<String> _87081a2c102593668f12ad714c1d0b21b6dcd598(String first, String second);

    /**
     * Called by signData, which signs the bytes of the returned string and rejects an empty
     * result.
     */
    private native String _943fbab8f223d2efb798562bd6d9485755ac5f2a(String tokenLabel);

    /**
     * Called for type 6005 with the token id and label.
     */
    private native JniResult<String> _9575dd1989eb0b758b19501f90f33adaf004b215(String tokenId, String tokenLabel);

    private native JniResult<String> _a446b733eaae4e14f367d59cec69889d5841d449();

    /**
     * Called for type 6003 with the token id and label.
     */
    private native JniResult<String> _adacfc909ff991d711545d5a942ed82e645c50e6(String tokenId, String tokenLabel);

    /**
     * Called for type 6007 with the current and the new key alias and secret, all required
     * non-null.
     */
    private native JniResult<String> _ae68f73219dcb3e6705a13816d45a4de418c6eab(String tokenId, String tokenLabel,
            String keyAlias, String secret, String newKeyAlias, String newSecret);

    /**
     * Called for type 6012 with the token id and label, passed without null replacement.
     */
    private native JniResult<String> _b0da0f3a4ae00a10837d3987764a26de6973d92f(String tokenId, String tokenLabel);

    private native JniResult<ShieldDeviceInfo> _b7f6a9510e49e342718b56a2e475450e9bcce561();

    /**
     * Called for type 6001 with the request payload.
     */
    private native JniResult<String> _c00bf59ffbaae1050a7c388f7b1222b0641bb069(String payload);

    /**
     * Called for type 6009 with the signed data and the Keystore public key for the token's alias.
     */
    private native JniResult<String> _c06b50b259d695616bdd610902840119b5c1d9fc(String tokenId, String tokenLabel,
            String signedData, String publicKey);

    private native JniResult<byte[]> _d94a30a6d627c34a5d6c4b14495e69a9e68a17af(String first, String second,
            byte[] data);

    /**
     * Called for type 6008 with the key alias and secret.
     */
    private native JniResult<String> _eecc9ae2c56426bafb9104009f47453c8162e57f(String tokenId, String tokenLabel,
            String keyAlias, String secret);

    public static native void _fa3c9b7fe7d5da7d55bb04b5f9698b018579d1be(int value);

    /**
     * Called by HKEManager.hasKey.
     */
    public native boolean _1b96f6a29fc0fa106b7dd42e511380abe9e94fd0(String tokenId);

    public native JniResult<Boolean> _2301f8f721583519d4d0b9b40a4f6597ec4ab24e();

    public native JniResult<String> _2aaefddf0900993c38ac6024ba12cbc505314250();

    public native JniResult<Boolean> _675db1b69436776bf7500229d79a1ac1d4229616();

    public native boolean _a760ef7077923004a3970476540550c41a12f125();

    /**
     * Lets the constructor reach the private native initialiser.
     */
    public final void initNative(Context context, String pubKey, boolean adapterLoaded) {
        _5140ba6e988247e6303aa61f4fc146c4bbfaaf15(context, pubKey, adapterLoaded);
    }

    /**
     * Tries to load the optional adapter library. A missing library yields false instead of an
     * error, but any failure other than UnsatisfiedLinkError still propagates.
     */
    public final boolean loadAdapter() {
        try {
            System.loadLibrary("masfteecadaptor");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Builds a KeyPairGeneratorSpec for an RSA key under alias on API 18 and above. It returns
     * null below that level, or when building throws, in which case the error is logged. The
     * certificate is valid from now for 20 years, with serial number 1 and a fixed subject. On API
     * 19 and above the key is 2048 bits with public exponent F4 (65537).
     */
    @Keep
    public static AlgorithmParameterSpec rsaKeyPairGeneratorSpec(Context context, String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                Date start = new Date();
                Calendar end = Calendar.getInstance();
                // clear then setTime leaves the calendar at exactly the start instant, so the end
                // date is that instant plus 20 calendar years.
                end.clear();
                end.setTime(start);
                end.add(Calendar.YEAR, 20);

                KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=Acme Acquisition, O=Acme, C=CN"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start)
                    .setEndDate(end.getTime());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    builder = builder.setKeySize(2048)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
                }
                return builder.build();
            } catch (Exception e) {
                Logger.error(HKENative.class, e.getLocalizedMessage(), e);
            }
        }
        return null;
    }

    @Keep
    public static AlgorithmParameterSpec ecKeyGenParameterSpec(final String keyAlias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .build();
            } catch (Exception e) {
                Logger.error(HKENative.class, e.getLocalizedMessage(), e);
            }
        }
        return null;
    }

    @Keep
    public static AlgorithmParameterSpec aesGcmKeyGeneratorSpec(Context context, String keyAlias, boolean strongbox) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256);
                // StrongBox backing is requested only when all three conditions hold: API 28 or
                // higher, strongbox is true, and the device reports the StrongBox feature.
                // Otherwise the builder's default backing is kept. The API check comes first, so
                // setIsStrongBoxBacked, added in API 28, is not reached on older platforms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && strongbox
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                    builder.setIsStrongBoxBacked(true);
                }
                return builder.build();
            } catch (Exception e) {
                Logger.error(HKENative.class, e.getLocalizedMessage(), e);
            }
        }
        return null;
    }

    /**
     * Asks the native side for a string derived from tokenLabel and requires it to be non-empty,
     * along with a non-null key store. It then signs that string's bytes, in the platform default
     * charset, through the given Signature with the key under alias. The returned string comes
     * from KeyStoreHelper.sign.
     */
    public final String signData(String tokenLabel, String alias, Signature signature) throws CheckException {
        String hash = _943fbab8f223d2efb798562bd6d9485755ac5f2a(tokenLabel);
        Preconditions.checkArgument(!TextUtils.isEmpty(hash), 269564416);
        KeyStore keyStore = KeyStoreHelper.getKeyStore();
        Preconditions.checkNotNull(keyStore, 269561868);
        return KeyStoreHelper.sign(keyStore, signature, hash.getBytes(), alias);
    }

    /**
     * Checks the request fields needed by the given type and forwards them to one native call,
     * returning its unwrapped string. Any Throwable, including CheckException from signData and
     * TxException for an unknown type, is rethrown unchanged through sneakyThrow, so checked
     * exceptions escape without being declared.
     */
    public final String transact(CommandRequest request) {
        try {
            Preconditions.checkNotNull(request, 269561864);
            // Empty string used in place of null ids, labels, aliases, secrets, signed data and
            // extra data before they are handed to native code.
            String result = "";
            // Dispatch by transaction code
            switch (request.getType()) {
                case HKEManager.AUTHENTICATE_TXCODE: {
                    String command = request.getPayload();
                    // Type 6001 needs only a non-null payload; no token is read.
                    Preconditions.checkNotNull(command, 269561857);
                    return _c00bf59ffbaae1050a7c388f7b1222b0641bb069(command).unwrap();
                }
                case 6002: {
                    Token createToken = request.getToken();
                    Preconditions.checkNotNull(createToken, 269561858);
                    // A null id or label becomes an empty string; for example, a token with id
                    // "t1" and a null label sends ("t1", "").
                    String createId = createToken.tokenId == null ? result : createToken.tokenId;
                    String createLabel = createToken.tokenLabel == null ? result : createToken.tokenLabel;
                    return _497d433a99a7f787bba9dcd97591b011e6fa0c89(createId, createLabel).unwrap();
                }
                case 6003: {
                    Token queryToken = request.getToken();
                    Preconditions.checkNotNull(queryToken, 269561858);
                    String queryId = queryToken.tokenId == null ? result : queryToken.tokenId;
                    String queryLabel = queryToken.tokenLabel == null ? result : queryToken.tokenLabel;
                    return _adacfc909ff991d711545d5a942ed82e645c50e6(queryId, queryLabel).unwrap();
                }
                case 6004: {
                    // With a Signature, the token's Keystore key signs the native string, and that
                    // result is sent with an empty alias and secret. Without one, the request's
                    // alias and secret are sent with empty signed data.
                    if (request.getSignature() != null) {
                        Token signtoken = request.getToken();
                        Signature signature = request.getSignature();
                        String serverRandom = request.getExtraData();
                        Preconditions.checkNotNull(signtoken, 269561858);
                        Preconditions.checkNotNull(signature, 269561859);
                        // getAlias runs on the raw tokenId, before the null-to-empty substitution
                        // below, and an empty alias is rejected.
                        final String alias = KeyStoreHelper.getAlias(signtoken.tokenId);
                        Preconditions.checkArgument(!TextUtils.isEmpty(alias), 269561867);
                        String signLabelData = signtoken.tokenLabel == null ? result : signtoken.tokenLabel;
                        String signData = signData(signLabelData, alias, signature);
                        String signId = signtoken.tokenId == null ? result : signtoken.tokenId;
                        String signLabel = signtoken.tokenLabel == null ? result : signtoken.tokenLabel;
                        String signedData = signData == null ? result : signData;
                        String signServerRandom = serverRandom == null ? result : serverRandom;
                        return _5370484a3ea38fb9ac524d99e629bd89f289075e(signId, signLabel, "", "", signedData,
                                signServerRandom).unwrap();
                    } else {
                        Token signtoken = request.getToken();
                        // Alias and secret may be null here; they are sent as empty strings rather
                        // than rejected.
                        String signAlias = request.getKeyAlias();
                        String signSecret = request.getSecret();
                        String signServerRandom = request.getExtraData();
                        Preconditions.checkNotNull(signtoken, 269561858);
                        String signId = signtoken.tokenId == null ? result : signtoken.tokenId;
                        String signLabel = signtoken.tokenLabel == null ? result : signtoken.tokenLabel;
                        String aliasData = signAlias == null ? result : signAlias;
                        String secretData = signSecret == null ? result : signSecret;
                        String signServerData = signServerRandom == null ? result : signServerRandom;
                        return _5370484a3ea38fb9ac524d99e629bd89f289075e(signId, signLabel, aliasData, secretData, "",
                                signServerData).unwrap();
                    }
                }
                case 6005: {
                    Token updateToken = request.getToken();
                    Preconditions.checkNotNull(updateToken, 269561858);
                    String updateId = updateToken.tokenId == null ? result : updateToken.tokenId;
                    String updateLabel = updateToken.tokenLabel == null ? result : updateToken.tokenLabel;
                    return _9575dd1989eb0b758b19501f90f33adaf004b215(updateId, updateLabel).unwrap();
                }
                case 6006: {
                    Token changeToken = request.getToken();
                    String oldSecretAlias = request.getKeyAlias();
                    String changeSecret = request.getSecret();
                    Preconditions.checkNotNull(changeToken, 269561858);
                    // Unlike the 6004 branch without a Signature, this type rejects a null alias
                    // or secret instead of substituting an empty string.
                    Preconditions.checkNotNull(oldSecretAlias, 269561860);
                    Preconditions.checkNotNull(changeSecret, 269561861);
                    String changeId = changeToken.tokenId == null ? result : changeToken.tokenId;
                    String changeLabel = changeToken.tokenLabel == null ? result : changeToken.tokenLabel;
                    return _4db0083e0e40e6b068683a3227ee0f2c8ee2a45f(changeId, changeLabel, oldSecretAlias,
                            changeSecret).unwrap();
                }
                case 6007: {
                    Token confirmToken = request.getToken();
                    String confirmAlias = request.getKeyAlias();
                    String confirmSecret = request.getSecret();
                    String newAlias = request.getNewKeyAlias();
                    String newSecret = request.getNewSecret();
                    Preconditions.checkNotNull(confirmToken, 269561858);
                    Preconditions.checkNotNull(confirmAlias, 269561860);
                    Preconditions.checkNotNull(confirmSecret, 269561861);
                    Preconditions.checkNotNull(newAlias, 269561862);
                    // All five inputs are checked before the native call, so a missing new secret
                    // stops the change before anything is sent.
                    Preconditions.checkNotNull(newSecret, 269561863);
                    String confirmId = confirmToken.tokenId == null ? result : confirmToken.tokenId;
                    String confirmLabel = confirmToken.tokenLabel == null ? result : confirmToken.tokenLabel;
                    return _ae68f73219dcb3e6705a13816d45a4de418c6eab(confirmId, confirmLabel, confirmAlias,
                            confirmSecret, newAlias, newSecret).unwrap();
                }
                case 6008: {
                    Token setToken = request.getToken();
                    String keyAlias = request.getKeyAlias();
                    String setSecret = request.getSecret();
                    Preconditions.checkNotNull(setToken, 269561858);
                    Preconditions.checkNotNull(keyAlias, 269561860);
                    Preconditions.checkNotNull(setSecret, 269561861);
                    String setId = setToken.tokenId == null ? result : setToken.tokenId;
                    String setLabel = setToken.tokenLabel == null ? result : setToken.tokenLabel;
                    return _eecc9ae2c56426bafb9104009f47453c8162e57f(setId, setLabel, keyAlias, setSecret).unwrap();
                }
                case 6009: {
                    Token signToken = request.getToken();
                    Signature signature = request.getSignature();
                    Preconditions.checkNotNull(signToken, 269561858);
                    Preconditions.checkNotNull(signature, 269561859);
                    // The key store is checked here as well as inside signData, because
                    // getPublicKey needs it first.
                    KeyStore keyStore = KeyStoreHelper.getKeyStore();
                    Preconditions.checkNotNull(keyStore, 269561868);
                    final String alias = KeyStoreHelper.getAlias(signToken.tokenId);
                    Preconditions.checkArgument(!TextUtils.isEmpty(alias), 269561867);
                    // The public key is read before signing; a null public key is sent as an empty
                    // string.
                    String publicKey = KeyStoreHelper.getPublicKey(keyStore, alias);
                    String signTokenLabel = signToken.tokenLabel == null ? result : signToken.tokenLabel;
                    String signData = signData(signTokenLabel, alias, signature);
                    String signId = signToken.tokenId == null ? result : signToken.tokenId;
                    String signLabel = signToken.tokenLabel == null ? result : signToken.tokenLabel;
                    String signedData = signData == null ? result : signData;
                    String sentPublicKey = publicKey == null ? result : publicKey;
                    return _c06b50b259d695616bdd610902840119b5c1d9fc(signId, signLabel, signedData,
                            sentPublicKey).unwrap();
                }
                case 6010: {
                    Token deleteToken = request.getToken();
                    Preconditions.checkNotNull(deleteToken, 269561858);
                    String deleteId = deleteToken.tokenId == null ? result : deleteToken.tokenId;
                    String deleteLabel = deleteToken.tokenLabel == null ? result : deleteToken.tokenLabel;
                    return _56848be21dac5ec4116e497c4bdf7775cad5ea59(deleteId, deleteLabel).unwrap();
                }
                case 6011: {
                    if (request.getSignature() != null) {
                        Token signtoken = request.getToken();
                        byte[] rawData = request.getRawData();
                        Signature signature = request.getSignature();
                        Preconditions.checkNotNull(signtoken, 269561858);
                        // Raw data must be non-null and non-empty, as tested by isEmpty.
                        Preconditions.checkArgument(!isEmpty(rawData), 269561869);
                        Preconditions.checkNotNull(signature, 269561859);
                        final String signAlias = KeyStoreHelper.getAlias(signtoken.tokenId);
                        Preconditions.checkArgument(!TextUtils.isEmpty(signAlias), 269561867);
                        String signTokenLabel = signtoken.tokenLabel == null ? result : signtoken.tokenLabel;
                        String signData = signData(signTokenLabel, signAlias, signature);
                        // Token id and label are passed as they are here, without the empty-string
                        // substitution used by the other types. The same holds in the branch below
                        // and for 6012.
                        return _0423f4ac2c57014ef0cd09372cfd64f4d43714c9(signtoken.tokenId, signtoken.tokenLabel,
                                rawData, "", "", signData).unwrap();
                    } else {
                        Token signRawToken = request.getToken();
                        byte[] rawData = request.getRawData();
                        String rawAlias = request.getKeyAlias();
                        String rawSecret = request.getSecret();
                        Preconditions.checkNotNull(signRawToken, 269561858);
                        Preconditions.checkArgument(!isEmpty(rawData), 269561869);
                        // Alias and secret are passed without checks and may be null.
                        return _0423f4ac2c57014ef0cd09372cfd64f4d43714c9(signRawToken.tokenId, signRawToken.tokenLabel,
                                rawData, rawAlias, rawSecret, "").unwrap();
                    }
                }
                case 6012: {
                    Token verifyToken = request.getToken();
                    Preconditions.checkNotNull(verifyToken, 269561858);
                    return _b0da0f3a4ae00a10837d3987764a26de6973d92f(verifyToken.tokenId, verifyToken.tokenLabel)
                            .unwrap();
                }
                default:
                    // Any type outside 6001 to 6012 ends here, and the catch below rethrows the
                    // exception.
                    throw new TxException(-1, "Illegal txcode");
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requires a non-null session, session id and extra, and a present token must match the
     * session id. When the result code is 6001 and a key store is available, the server biometry
     * state is rewritten. State 1 stays 1, and 3 becomes 4. State 2 becomes 3 if the local public
     * key for the session alias matches the server key, otherwise 2. Any other value becomes 0.
     */
    public final HKEApiResult authenticate(TokenSession tokenSession) {
        Preconditions.checkNotNull(tokenSession, 269561865);
        Preconditions.checkNotNull(tokenSession.getSessionId(), 269561857);
        Preconditions.checkNotNull(tokenSession.getExtra(), 269561866);
        String tokenLabel = null;
        if (tokenSession.getToken() != null) {
            // When a token is present, its tokenId must match the session id, and its label is sent.
            Preconditions.checkArgument(SignatureVerifier.matches(tokenSession.getToken().tokenId, tokenSession.getSessionId()), 269561872);
            tokenLabel = tokenSession.getToken().tokenLabel;
        }
        // A null token label, or no token at all, is sent as an empty string.
        if (tokenLabel == null) {
            tokenLabel = "";
        }
        HKEApiResult result = _0aa705a60233828a652dc46e6e12f914e1a29abe(tokenSession.getSessionId(), tokenLabel,
                tokenSession.getExtra()).unwrap();
        // For other result codes, the native result is returned untouched.
        if (result.getCode() == HKEManager.AUTHENTICATE_TXCODE) {
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            // With no key store, the state is left as the server reported it.
            if (keyStore != null) {
                String alias = KeyStoreHelper.getAlias(tokenSession.getSessionId());
                AuthenticateInfo info = result.getAuthenticateInfo();
                int state;
                switch (info.getServerBiometryState()) {
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        // Compare the local public key with the one known to the server
                        String serverKey = info.getServerBiometryPublicKey();
                        String clientKey = KeyStoreHelper.getPublicKey(keyStore, alias);
                        // An empty local key fails before matches is called, so a device without a
                        // key for the alias gives state 2.
                        if (!TextUtils.isEmpty(clientKey) && SignatureVerifier.matches(clientKey, serverKey)) {
                            state = 3;
                        } else {
                            state = 2;
                        }
                        break;
                    case 3:
                        state = 4;
                        break;
                    default:
                        state = 0;
                }
                // State 3 also requires a usable local signature
                if (state == 3) {
                    try {
                        // create is false, so no key is generated here. For example, server state
                        // 2 with matching keys ends as 2 when getSignature returns null, such as
                        // below API 23. An uninitialised HKEManager throws IllegalStateException,
                        // which is caught and also gives 2.
                        Signature signature = HKEManager.getInstance().getSignature(tokenSession.getSessionId(), false);
                        if (signature == null) {
                            state = 2;
                        }
                    } catch (Exception ignored) {
                        state = 2;
                    }
                }
                // Writes the remapped value into the AuthenticateInfo object that the returned
                // result holds.
                info.setServerBiometryState(state);
            }
        }
        return result;
    }

    /**
     * True for null or zero-length arrays.
     */
    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * T is inferred as RuntimeException at the call site, and the erased cast does nothing, so the
     * original throwable is thrown unchanged, whether checked or not. The declared return type
     * lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
