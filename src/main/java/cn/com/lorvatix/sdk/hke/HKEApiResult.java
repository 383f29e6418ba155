/*
 * Immutable result holder that pairs a status code with authentication info and a certificate
 * list. HKENative.authenticate compares its code with 6001 to decide whether to rewrite the
 * biometry state.
 */
package cn.com.lorvatix.sdk.hke;

import androidx.annotation.Keep;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import java.util.List;

public class HKEApiResult {
    public final int code;
    public final AuthenticateInfo authenticateInfo;
    public final List<CFCACertificate> certificates;

    @Keep
    public HKEApiResult(int code, AuthenticateInfo info, List<CFCACertificate> certificates, byte[] token) {
        this.code = code;
        this.authenticateInfo = info;
        this.certificates = certificates;
    }

    public AuthenticateInfo getAuthenticateInfo() {
        return authenticateInfo;
    }

    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    public int getCode() {
        return code;
    }
}
