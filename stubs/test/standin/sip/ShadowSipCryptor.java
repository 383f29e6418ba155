// Stand-in for the native library "SipCryptor" behind com.lorvatix.mobile.sipcryptor.SipCryptor,
// which no registry serves: a Robolectric shadow (registered in robolectric.properties) holding
// each instance's state. A character table gives every character that the keyboard shows one
// opaque random id within the instance; the input buffer holds the typed characters by id; the
// key (a point on the SM2 curve), the server random, a client random made once per instance and
// the algorithm type are kept for encryption, which BouncyCastle's SM2 does (C1C3C2, Base64; the
// README says what each value holds). Failures are the non-zero codes below, whose messages
// getErrorMessage gives.
package standin.sip;

import com.lorvatix.mobile.sipcryptor.JniResult;
import com.lorvatix.mobile.sipcryptor.SipCryptor;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@Implements(SipCryptor.class)
public class ShadowSipCryptor {

    static final int INVALID_KEY = 0x20031002;
    static final int NO_INPUT = 0x20031003;
    static final int INVALID_RANDOM = 0x20031004;
    static final int UNSUPPORTED_ALGORITHM = 0x20031005;
    static final int UNKNOWN_CHARACTER = 0x20031006;
    static final int ENCRYPTION_FAILED = 0x20031007;
    /** The one algorithm type: SM2. */
    static final int SM2 = 0;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    private final List<String> characters = new ArrayList<>();
    private final List<Long> ids = new ArrayList<>();
    private final List<Integer> input = new ArrayList<>();
    private final byte[] clientRandom = new byte[16];
    private List<String> keywords = new ArrayList<>();
    private int keyAlgType = SM2;
    private byte[] serverRandom;
    private ECPublicKeyParameters publicKey;

    {
        RANDOM.nextBytes(clientRandom);
    }

    /** initialize */
    @Implementation
    protected int _5cd862984759472c977f5f7b6e88d791f9662ed609070a0a18bf50cf17e88465() {
        return 0;
    }

    /** uninitialize: forgets the input */
    @Implementation
    protected int _f33040d751c07d4a528ff82590e3f357ad6d7f3f9e6883c630bc357d5ab084e1() {
        input.clear();
        return 0;
    }

    /** setServerRandom: Base64 */
    @Implementation
    protected int _bccc1bd94ce7537eac83c074f67c228e006a74123d77d6334e3cfb967701d0fb(String random) {
        try {
            byte[] bytes = Base64.getDecoder().decode(random == null ? "" : random);
            if (bytes.length == 0) {
                return INVALID_RANDOM;
            }
            serverRandom = bytes;
            return 0;
        } catch (IllegalArgumentException e) {
            return INVALID_RANDOM;
        }
    }

    /** setKeyAlgType */
    @Implementation
    protected int _2ea00b7d3b32d16505513277a0c654e35c4ea241ccfd1d2ca74105c1600228a7(int type) {
        if (type != SM2) {
            return UNSUPPORTED_ALGORITHM;
        }
        keyAlgType = type;
        return 0;
    }

    /** The index of a character in the table, which takes in characters it has not seen. */
    @Implementation
    protected int _b1dce6f31c31f3633b0e7fcd705bcde3125bc0732013910327db0e65d0897ca5(String character) {
        int index = characters.indexOf(character);
        if (index < 0) {
            long id;
            do {
                id = RANDOM.nextLong() & Long.MAX_VALUE;
            } while (ids.contains(id));
            characters.add(character);
            ids.add(id);
            index = characters.size() - 1;
        }
        return index;
    }

    /** The opaque id of a table index, or -1. */
    @Implementation
    protected long _10b7a8807832e0b6748db0e6fc0f6baa8815c92371f63d95c165d68b33b57df3(int index) {
        return index >= 0 && index < ids.size() ? ids.get(index) : -1;
    }

    /** insertMappedValue: types the character of an id. */
    @Implementation
    protected int _755fdd63ca4ca1d376ab8b25a27a0b4e8a3d16e39421091bcf7b9dd4b4d950fb(long id) {
        int index = ids.indexOf(id);
        if (index < 0) {
            return UNKNOWN_CHARACTER;
        }
        input.add(index);
        return 0;
    }

    /** deleteCharacter */
    @Implementation
    protected int _e817d73f1e87e6f938ad5e9528c6787b380b9840d23708941f27b90307eebc12() {
        if (input.isEmpty()) {
            return NO_INPUT;
        }
        input.remove(input.size() - 1);
        return 0;
    }

    /** clearAllCharacters */
    @Implementation
    protected int _24736de1686a0697818524e07ff7b5bebb230b02cf459829ae41a37435182626() {
        input.clear();
        return 0;
    }

    /** verifyData: takes the public key, 64 bytes: X then Y of a point on the SM2 curve. */
    @Implementation
    protected boolean _95f51237be2c0317bc4940cb7f6ba217eb679f5ab36c009c854daa68674e64c9(
            byte[] key, int count) {
        if (key == null || key.length != 64) {
            return false;
        }
        try {
            ECPoint point = SM2_CURVE.getCurve().createPoint(
                    new BigInteger(1, Arrays.copyOfRange(key, 0, 32)),
                    new BigInteger(1, Arrays.copyOfRange(key, 32, 64)));
            if (!point.isValid()) {
                return false;
            }
            publicKey = new ECPublicKeyParameters(point, new ECDomainParameters(SM2_CURVE));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** getErrorMessage: the message of a code, in Chinese (0) or English (1). */
    @Implementation
    protected static String _979366b56759cc4b6a9dc87a710d7cf0ddb3a2b95c871e709a06629ca3d1f42e(
            int language, int code) {
        String[] message;
        switch (code) {
            case INVALID_KEY:
                message = new String[]{"公钥无效或未设置", "public key is missing or invalid"};
                break;
            case NO_INPUT:
                message = new String[]{"没有输入", "nothing has been typed"};
                break;
            case INVALID_RANDOM:
                message = new String[]{"服务器随机数无效或未设置", "server random is missing or invalid"};
                break;
            case UNSUPPORTED_ALGORITHM:
                message = new String[]{"不支持的算法", "unsupported algorithm"};
                break;
            case UNKNOWN_CHARACTER:
                message = new String[]{"未知字符", "unknown character"};
                break;
            case ENCRYPTION_FAILED:
                message = new String[]{"加密失败", "encryption failed"};
                break;
            default:
                message = new String[]{"错误", "error"};
                break;
        }
        return String.format("%s (0x%08x)", message[language == 1 ? 1 : 0], code);
    }

    /** The typed characters. */
    String typed() {
        StringBuilder text = new StringBuilder();
        for (int index : input) {
            text.append(characters.get(index));
        }
        return text.toString();
    }

    /** matchesCryptor: whether both instances hold the same characters. */
    @Implementation
    protected boolean _64139efc983780516ab27e9d8d034e9e6acb04737748554970860713533f04db(
            SipCryptor other) {
        return other != null && typed().equals(((ShadowSipCryptor) Shadow.extract(other)).typed());
    }

    /** setCharacters: the keywords that getMappedIndexes looks for in the input. */
    @Implementation
    protected void _83d0354561907e21aae6c39e68af190fbfa0962d299cd9346c2e8577d7e64e94(
            List<String> keywords) {
        this.keywords = keywords != null ? new ArrayList<>(keywords) : new ArrayList<String>();
    }

    /** getMappedIndexes: the indexes of the keywords that the typed characters contain. */
    @Implementation
    protected int[] _b547fcfe753162ee6e3b4c71ca0a9edc240ff1ae3aaf724a29c728eadab85663() {
        String text = typed();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < keywords.size(); i++) {
            if (!keywords.get(i).isEmpty() && text.contains(keywords.get(i))) {
                found.add(i);
            }
        }
        int[] indexes = new int[found.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = found.get(i);
        }
        return indexes;
    }

    /** getEncryptedCurrentValue: the server random, then the typed characters (UTF-8). */
    @Implementation
    protected JniResult<String> _b6c8ff16a2625aecbe2ea3688601a55dd5d3122ba2353d28a7f203195658d044() {
        int code = refusal(keyAlgType, true, true);
        return code != 0 ? new JniResult<String>(code, null)
                : encrypt(concat(serverRandom, typed().getBytes(StandardCharsets.UTF_8)));
    }

    /** getEncryptedValue(algorithm type): the typed characters (UTF-8). */
    @Implementation
    protected JniResult<String> _c376b1bc9707c46f4f5bbabdc2b51a1ca79099ed44c80382558a0ccb14c43dc8(
            int algType) {
        int code = refusal(algType, false, true);
        return code != 0 ? new JniResult<String>(code, null)
                : encrypt(typed().getBytes(StandardCharsets.UTF_8));
    }

    /** getEncryptedClientRandom: this instance's 16-byte client random. */
    @Implementation
    protected JniResult<String> _2367043cfb9fdc03452cd83a57993e967cec50a05559d2af4a20b2b8b7588b43() {
        int code = refusal(keyAlgType, false, false);
        return code != 0 ? new JniResult<String>(code, null) : encrypt(clientRandom);
    }

    /**
     * getEncryptedServerKey: the SM3 digest of the server random followed by the typed characters
     * (UTF-8).
     */
    @Implementation
    protected JniResult<String> _54ae2166cf9a790569ba0cadc79f124a94ce8daa6969df7969c6746cb51d7d54() {
        int code = refusal(keyAlgType, true, true);
        if (code != 0) {
            return new JniResult<>(code, null);
        }
        byte[] message = concat(serverRandom, typed().getBytes(StandardCharsets.UTF_8));
        SM3Digest sm3 = new SM3Digest();
        sm3.update(message, 0, message.length);
        byte[] digest = new byte[sm3.getDigestSize()];
        sm3.doFinal(digest, 0);
        return encrypt(digest);
    }

    /** The code that stops an encryption, or 0. */
    private int refusal(int algType, boolean needsServerRandom, boolean needsInput) {
        if (algType != SM2) {
            return UNSUPPORTED_ALGORITHM;
        }
        if (publicKey == null) {
            return INVALID_KEY;
        }
        if (needsServerRandom && serverRandom == null) {
            return INVALID_RANDOM;
        }
        return needsInput && input.isEmpty() ? NO_INPUT : 0;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** SM2 encryption under the public key, C1C3C2, in Base64. */
    private JniResult<String> encrypt(byte[] plaintext) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(publicKey, RANDOM));
            byte[] ciphertext = engine.processBlock(plaintext, 0, plaintext.length);
            return new JniResult<>(0, Base64.getEncoder().encodeToString(ciphertext));
        } catch (InvalidCipherTextException e) {
            return new JniResult<>(ENCRYPTION_FAILED, null);
        }
    }
}
