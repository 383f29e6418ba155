package com.lorvatix.mobile.pdfreader.signature;

import androidx.annotation.Keep;

import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;

/**
 * Native helpers for pfx signing and sm2 certificates.
 */
@Keep
public class SignatureHelper {
    static {
        System.loadLibrary("cfcaSign");
    }

    /**
     * Parse the sm2 certificate
     *
     * @param pfxPath pfx file path
     * @return sm2 certificate
     */
    public static CFCACertificate sm2PublicCertificate(String pfxPath) {
        byte[] sm2Certificate = getSM2PublicCertificate(pfxPath);
        if (sm2Certificate == null) {
            throw new IllegalArgumentException("Illegal sm2 pfx");
        }
        return new CFCACertificateImpl(sm2Certificate);
    }

    /**
     * Parse the sm2 certificate
     *
     * @param pfxPath pfx file path
     * @return der encode byte
     */
    public static native byte[] getSM2PublicCertificate(String pfxPath);


    /**
     * cfca sign pfx
     *
     * @param pfxPath  pfx file path
     * @param password password
     * @param hash     digest of signature data
     * @param hashType hash type of the digest
     * @return signed data
     */
    public static native byte[] signHashPKCS7WithPFX(String pfxPath, String password, byte[] hash, int hashType);


    /**
     * Parsing the asn1 structure
     *
     * @param pkcs7 pkcs7 from sign
     * @return pkcs1 encode byte
     */
    public static native byte[] parsePKCS1FromPKCS7(byte[] pkcs7);

}
