/*
 * Wraps one SipCryptor, created per holder, and forwards input and key setup to it while counting
 * the characters held. acceptSequence and releaseSequence add or remove one mapped character and
 * move the count only when the cryptor reports success; reset clears the cryptor and zeroes the
 * count. After input, buildEncryptData or buildEncryptDataWithMode pairs the encrypted value with
 * the encrypted client random as key, and getDigestData returns the encrypted server key.
 */
package crypto.sip;

import android.text.TextUtils;
import android.util.Base64;

import com.lorvatix.mobile.sipcryptor.SipCryptor;

import java.util.List;

public class SipCryptorHolder {

    protected SipCryptor cryptor;
    /**
     * Net number of successful inserts minus successful deletes; for example, three accepted and
     * one released gives 2.
     */
    private int count = 0;

    public SipCryptorHolder() {
        this.cryptor = SipCryptor.create();
    }

    public final EncryptResult buildEncryptData() throws com.lorvatix.mobile.log.CodeException {
        EncryptResult result = new EncryptResult();
        result.setData(cryptor.getEncryptedCurrentValue());
        result.setKey(cryptor.getEncryptedClientRandom());
        return result;
    }

    public final void setCryptMode(int algType) {
        if (cryptor != null) {
            cryptor.setKeyAlgType(algType);
        }
    }

    public final void setServerRandom(String serverRandom) {
        if (cryptor != null) {
            cryptor.setServerRandom(serverRandom);
        }
    }

    public final void setKeywords(List<String> keywords) {
        if (cryptor != null) {
            cryptor.setCharacters(keywords);
        }
    }

    public final boolean acceptSequence(long seq) {
        boolean success = false;
        if (cryptor != null) {
            success = cryptor.insertMappedValue(seq);
            if (success) {
                count = count + 1;
            }
        }
        return success;
    }

    public final boolean hasSameInput(SipCryptorHolder holder) {
        boolean success = false;
        if (cryptor != null && holder != null) {
            // Compares against the other holder's own cryptor, so the comparison is done by the
            // cryptor itself.
            success = cryptor.matchesCryptor(holder.cryptor);
        }
        return success;
    }

    public final boolean loadKey(String keyData, int algType) {
        boolean result = false;
        if (!TextUtils.isEmpty(keyData)) {
            // Only a key that decodes to exactly 64 bytes reaches verifyData; any other length, or
            // empty or null text, returns false.
            byte[] key = Base64.decode(keyData, Base64.NO_WRAP);
            if (key.length == 64) {
                result = cryptor.verifyData(key, 0);
            }
        }
        return result;
    }

    public final EncryptResult buildEncryptDataWithMode(int algType) throws com.lorvatix.mobile.log.CodeException {
        EncryptResult result = new EncryptResult();
        result.setData(cryptor.getEncryptedValue(algType));
        // The key comes from the same source as in buildEncryptData; only the value depends on
        // algType.
        result.setKey(cryptor.getEncryptedClientRandom());
        return result;
    }

    public final int[] getKeywordIndexes() {
        int indexes[] = null;
        if (cryptor != null) {
            indexes = cryptor.getMappedIndexes();
        }
        return indexes;
    }

    public final void reset() {
        if (cryptor != null) {
            cryptor.clearAllCharacters();
            // The count is zeroed only when a cryptor exists, together with clearing its
            // characters.
            count = 0;
        }
    }

    public final boolean releaseSequence() {
        boolean result = false;
        if(cryptor != null) {
            result = cryptor.deleteCharacter();
            if(result) {
                count = count - 1;
            }
        }
        return result;
    }

    public final int getCount() {
        return count;
    }

    public final String getDigestData() throws com.lorvatix.mobile.log.CodeException {
        return cryptor.getEncryptedServerKey();
    }
}
