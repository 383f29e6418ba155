/*
 * Lists certificate key kinds: RSA in two sizes, and SM2.
 */
package com.lorvatix.mobile.pdfreader.signature;

public enum CERT_TYPE {

    /**
     * RSA 1024
     */
    RSA1024,

    /**
     * RSA 2048
     */
    RSA2048,

    /**
     * SM2
     */
    SM2,

}
