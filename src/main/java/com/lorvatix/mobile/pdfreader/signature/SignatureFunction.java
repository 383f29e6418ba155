package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;

public interface SignatureFunction {
    /**
     * Sign a digest as PKCS#7
     *
     * @param digest   digest of signature data
     * @param hashType hash type of the digest
     * @param callback signature callback
     */
    Cancelable signPkcs7WithHash(byte[] digest, int hashType, Callback<byte[]> callback);
}
