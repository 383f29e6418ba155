/*
 * Wraps a native library that holds encryption state for characters typed on a secure keyboard.
 * Each Java method calls one native method and turns its status code into a log line, a boolean or
 * an exception. Objects come from create, which loads the library before the constructor runs its
 * native setup, and finalize runs the matching native teardown. Callers set the server random and
 * key algorithm, add characters or mapped values, then read encrypted strings. Calls that return a
 * JniResult throw CodeException on failure, with a message in the chosen language.
 */
package com.lorvatix.mobile.sipcryptor;

import app.keyboard.DisplayUtil;
import app.text.log.KeyboardLog;

import com.lorvatix.mobile.log.CodeException;

import java.util.List;

public class SipCryptor {
    private static final Class<?> TAG = SipCryptor.class;
    private long handle;
    private long[] mappedValues;
    /**
     * Language code passed to DisplayUtil when building CodeException messages; it stays 0 until
     * setLanguage is called.
     */
    private int language = 0;

    /**
     * A nonzero result is logged in hex but doesn't stop construction, so the object can exist
     * even when its native setup failed.
     */
    protected SipCryptor() {
        int code = _5cd862984759472c977f5f7b6e88d791f9662ed609070a0a18bf50cf17e88465();
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "initializeSIPHandleInner failed: %x", code);
        }
    }

    /**
     * The library must be loaded before any native method is called, which is why construction
     * goes through here rather than through the protected constructor.
     */
    public static SipCryptor create() {
        System.loadLibrary("SipCryptor");
        return new SipCryptor();
    }

    /**
     * Static, so it can be used without an instance; the argument order is language first, then
     * error code.
     */
    public static String getErrorMessage(int language, int errorCode) {
        return _979366b56759cc4b6a9dc87a710d7cf0ddb3a2b95c871e709a06629ca3d1f42e(language, errorCode);
    }

    public final void setLanguage(int language) {
        this.language = language;
    }

    private native int _5cd862984759472c977f5f7b6e88d791f9662ed609070a0a18bf50cf17e88465();

    private native int _f33040d751c07d4a528ff82590e3f357ad6d7f3f9e6883c630bc357d5ab084e1();

    /**
     * Failure is only logged, so callers get no signal that the value was rejected.
     */
    public final void setServerRandom(String base64ServerRandom) {
        int code = _bccc1bd94ce7537eac83c074f67c228e006a74123d77d6334e3cfb967701d0fb(base64ServerRandom);
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "setServerRandom failed: %x", code);
        }
    }

    private native int _bccc1bd94ce7537eac83c074f67c228e006a74123d77d6334e3cfb967701d0fb(String base64ServerRandom);

    public final void setCharacters(List<String> input) {
        _83d0354561907e21aae6c39e68af190fbfa0962d299cd9346c2e8577d7e64e94(input);
    }

    private native void _83d0354561907e21aae6c39e68af190fbfa0962d299cd9346c2e8577d7e64e94(List<String> input);

    private native boolean _21d8d69cd22cab70301fb1f6fbb1ad27dff56a8877e9e46c92175557f951356e();

    /**
     * Returns false and logs the code in hex when the native call returns nonzero, and true on 0.
     */
    public final boolean insertMappedValue(long value) {
        int code = _755fdd63ca4ca1d376ab8b25a27a0b4e8a3d16e39421091bcf7b9dd4b4d950fb(value);
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "insertMappedValue failed: %x", code);
            return false;
        }

        return true;
    }

    private native int _755fdd63ca4ca1d376ab8b25a27a0b4e8a3d16e39421091bcf7b9dd4b4d950fb(long value);

    public native long _10b7a8807832e0b6748db0e6fc0f6baa8815c92371f63d95c165d68b33b57df3(int index);

    /**
     * Compares this object's native state with another instance's, entirely in native code.
     */
    public final boolean matchesCryptor(SipCryptor cryptor) {
        return _64139efc983780516ab27e9d8d034e9e6acb04737748554970860713533f04db(cryptor);
    }

    private native boolean _64139efc983780516ab27e9d8d034e9e6acb04737748554970860713533f04db(SipCryptor cryptor);

    public final boolean verifyData(byte[] expectCiphertext, int count) {
        return _95f51237be2c0317bc4940cb7f6ba217eb679f5ab36c009c854daa68674e64c9(expectCiphertext, count);
    }

    private native boolean _95f51237be2c0317bc4940cb7f6ba217eb679f5ab36c009c854daa68674e64c9(byte[] expectCiphertext, int count);

    /**
     * Null or empty input returns -1 with no native call. Otherwise the character is first turned
     * into an index natively, and that index goes to the public native lookup that returns the
     * long value.
     */
    public final long findMappedValue(String character) {
        if (character == null || character.isEmpty()) {
            return -1;
        }

        int index = _b1dce6f31c31f3633b0e7fcd705bcde3125bc0732013910327db0e65d0897ca5(character);
        return _10b7a8807832e0b6748db0e6fc0f6baa8815c92371f63d95c165d68b33b57df3(index);
    }

    private native int _b1dce6f31c31f3633b0e7fcd705bcde3125bc0732013910327db0e65d0897ca5(String character);

    /**
     * Unlike the void setters, a nonzero code here throws, carrying the code and a message from
     * DisplayUtil in the current language.
     */
    public final String getEncryptedValue(int mappedValueIndex) throws CodeException {
        JniResult<String> result = _c376b1bc9707c46f4f5bbabdc2b51a1ca79099ed44c80382558a0ccb14c43dc8(mappedValueIndex);
        if (!result.isSuccess()) {
            KeyboardLog.errorFormat(TAG, "getEncryptedValue failed: %x", result.getCode());
            throw new CodeException(result.getCode(), DisplayUtil.getErrorMessage(
                    result.getCode(), this.language));
        }
        return result.getValue();
    }

    private native JniResult<String> _c376b1bc9707c46f4f5bbabdc2b51a1ca79099ed44c80382558a0ccb14c43dc8(int mappedValueIndex);

    /**
     * Reports the outcome of the native removal as a boolean, logging the code on failure.
     */
    public final boolean deleteCharacter() {
        int code = _e817d73f1e87e6f938ad5e9528c6787b380b9840d23708941f27b90307eebc12();
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "deleteCharacter failed: %x", code);
            return false;
        }
        return true;
    }

    public final void clearAllCharacters() {
        int code = _24736de1686a0697818524e07ff7b5bebb230b02cf459829ae41a37435182626();
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "clearAllCharacters failed: %x", code);
        }
    }

    /**
     * Releases native state when the object is collected; super.finalize runs in the finally
     * block, so it happens even if the native call or logging throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            int code = _f33040d751c07d4a528ff82590e3f357ad6d7f3f9e6883c630bc357d5ab084e1();
            if (code != 0) {
                KeyboardLog.errorFormat(TAG, "uninitializeSIPHandle failed: %x", code);
            }
        } finally {
            super.finalize();
        }
    }

    public final void setKeyAlgType(int keyAlgType) {
        int code = _2ea00b7d3b32d16505513277a0c654e35c4ea241ccfd1d2ca74105c1600228a7(keyAlgType);
        if (code != 0) {
            KeyboardLog.errorFormat(TAG, "setKeyAlgType failed: %x", code);
        }
    }

    private native int _2ea00b7d3b32d16505513277a0c654e35c4ea241ccfd1d2ca74105c1600228a7(int keyAlgType);

    public final String getEncryptedClientRandom() throws CodeException {
        JniResult<String> result = _2367043cfb9fdc03452cd83a57993e967cec50a05559d2af4a20b2b8b7588b43();
        if (!result.isSuccess()) {
            KeyboardLog.errorFormat(TAG, "getEncryptedClientRandom failed: %x", result.getCode());
            throw new CodeException(result.getCode(), DisplayUtil.getErrorMessage(
                    result.getCode(), this.language));
        }
        return result.getValue();
    }

    private native JniResult<String> _2367043cfb9fdc03452cd83a57993e967cec50a05559d2af4a20b2b8b7588b43();

    private native JniResult<String> _8f32bc133da8b00e66c39fed00961d9369bd472fe0399ecf1c2067cc0126b767(int index, int contextType);

    private native int _e817d73f1e87e6f938ad5e9528c6787b380b9840d23708941f27b90307eebc12();

    private native static String _979366b56759cc4b6a9dc87a710d7cf0ddb3a2b95c871e709a06629ca3d1f42e(int language, int errorCode);

    /**
     * Returns the int array built on the native side as it is, with no checks here.
     */
    public final int[] getMappedIndexes() {
        return _b547fcfe753162ee6e3b4c71ca0a9edc240ff1ae3aaf724a29c728eadab85663();
    }

    private native int[] _b547fcfe753162ee6e3b4c71ca0a9edc240ff1ae3aaf724a29c728eadab85663();

    private native int _24736de1686a0697818524e07ff7b5bebb230b02cf459829ae41a37435182626();

    private native JniResult<String> _b6c8ff16a2625aecbe2ea3688601a55dd5d3122ba2353d28a7f203195658d044();

    public final String getEncryptedCurrentValue() throws CodeException {
        JniResult<String> result = _b6c8ff16a2625aecbe2ea3688601a55dd5d3122ba2353d28a7f203195658d044();
        if (!result.isSuccess()) {
            KeyboardLog.errorFormat(TAG, "getEncryptedValue failed: %x", result.getCode());
            throw new CodeException(result.getCode(), DisplayUtil.getErrorMessage(
                    result.getCode(), this.language));
        }
        return result.getValue();
    }

    private native JniResult<String> _54ae2166cf9a790569ba0cadc79f124a94ce8daa6969df7969c6746cb51d7d54();

    /**
     * Handled like the other encrypted getters, except the failure code is not logged before the
     * exception is thrown.
     */
    public final String getEncryptedServerKey() throws CodeException {
        JniResult<String> result = _54ae2166cf9a790569ba0cadc79f124a94ce8daa6969df7969c6746cb51d7d54();
        if (!result.isSuccess()) {
            throw new CodeException(result.getCode(), DisplayUtil.getErrorMessage(
                    result.getCode(), this.language));
        } else {
            return result.getValue();
        }
    }
}
