package com.lorvatix.mobile.pdfreader.signature;

public enum KEY_USAGE {

    /**
     * key usage none
     */
    USAGE_NONE,

    /**
     * key usage sign
     */
    USAGE_SIGN,

    /**
     * key usage encrypt
     */
    USAGE_ENCRYPT,

    /**
     * key usage SignAndEncrypt
     */
    USAGE_SIGN_AND_ENCRYPT,

}
