package com.lorvatix.mobile.pdfreader.signature;

import android.os.Parcelable;

import java.util.Date;

public interface CFCACertificate extends Parcelable {

    /**
     * base64 of certificate
     */
    String getCertEncode();

    /**
     * der of certificate
     */
    byte[] getDercode();

    /**
     * serialNumber of certificate
     */
    String getSerialNumber();

    /**
     * subject CN of certificate
     */
    String getSubjectCN();

    /**
     * subject DN of certificate
     */
    String getSubjectDN();

    /**
     * Issuer DN of certificate
     */
    String getIssuerDN();

    /**
     * Key Usage of certificate
     */
    KEY_USAGE getKeyUsage();

    /**
     * notBefore of certificate
     */
    Date getNotBefore();

    /**
     * notAfter of certificate
     */
    Date getNotAfter();

    /**
     * CERT_TYPE of certificate
     */
    CERT_TYPE getCert();

    /**
     * zValue of sm2 certificate
     */
    byte[] getzValue();
}
