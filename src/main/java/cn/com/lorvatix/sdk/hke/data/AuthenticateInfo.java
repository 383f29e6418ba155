/*
 * Mutable result of an authentication step, carrying PIN state, a certificate list, the token and
 * biometric and renewal flags. It is filled either through its @Keep no-arg constructor and
 * setters, or from a Parcel. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel has no field names. Several @Keep setters accept a value and store
 * nothing.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 代表在身份验证阶段的信息，包括令牌、证书列表及其他身份验证相关数据。
 * <p>
 * 此类用于存储{@link Token}实例、证书列表、PIN状态以及其他身份验证相关信息。
 */
public class AuthenticateInfo implements Parcelable {
    public int pinState; // PIN码状态
    public String pinServerRandom; // PIN码安全相关随机数
    public List<CFCACertificate> certificates; // 证书列表
    public Token token; // 令牌信息
    public int noCertificateReasonCode; // 无证书原因码
    public int serverBiometryState; // 服务器生物特征状态
    public String serverBiometryPublicKey; // 服务器生物特征公钥
    public boolean canRenewCert; // 是否可以换证

    @Keep
    public AuthenticateInfo() {
    }

    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    public int getNoCertificateReasonCode() {
        return noCertificateReasonCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPinServerRandom() {
        return pinServerRandom;
    }

    public int getPinState() {
        return pinState;
    }

    public String getServerBiometryPublicKey() {
        return serverBiometryPublicKey;
    }

    public int getServerBiometryState() {
        return serverBiometryState;
    }

    public Token getToken() {
        return token;
    }

    public boolean isCanRenewCert() {
        return canRenewCert;
    }

    /**
     * Discards its argument: no field holds this value, so it is neither returned by a getter nor
     * parcelled. The same holds for the other setShield setters.
     */
    @Keep
    public void setShieldBiometricAdded(boolean shieldBiometricAdded) {
        /* no op */
    }

    @Keep
    public void setCanRenewCert(boolean canRenewCert) {
        this.canRenewCert = canRenewCert;
    }

    @Keep
    public void setShieldCertFirst(boolean shieldCertFirst) {
        /* no op */
    }

    @Keep
    public void setShieldCertSecLevel(int shieldCertSecLevel) {
        /* no op */
    }

    @Keep
    public void setShieldCertSupported(boolean shieldCertSupported) {
        /* no op */
    }

    @Keep
    public void setShieldPinRetryTimes(int shieldPinRetryTimes) {
        /* no op */
    }

    @Keep
    public void setCertificates(List<CFCACertificate> certificates) {
        this.certificates = certificates;
    }

    @Keep
    public void setNoCertificateReasonCode(int noCertificateReasonCode) {
        this.noCertificateReasonCode = noCertificateReasonCode;
    }

    @Keep
    public void setPinServerRandom(String pinServerRandom) {
        this.pinServerRandom = pinServerRandom;
    }

    @Keep
    public void setPinState(int pinState) {
        this.pinState = pinState;
    }

    @Keep
    public void setServerBiometryPublicKey(String serverBiometryPublicKey) {
        this.serverBiometryPublicKey = serverBiometryPublicKey;
    }

    @Keep
    public void setServerBiometryState(int serverBiometryState) {
        this.serverBiometryState = serverBiometryState;
    }

    @Keep
    public void setToken(Token token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is pinState, pinServerRandom, certificates, token, the two ints,
        // the key, then the flag. The Parcel constructor reads in exactly this order, so adding a
        // field means adding it at the same position in both.
        dest.writeInt(pinState);
        dest.writeString(pinServerRandom);
        // Android writes a null list as a length marker, and createTypedArrayList returns null for
        // it, so a null list comes back null.
        dest.writeTypedList(certificates);
        // writeParcelable records the class name so readParcelable can rebuild it with Token's
        // class loader. A null token round-trips as null.
        dest.writeParcelable(token, flags);
        dest.writeInt(noCertificateReasonCode);
        dest.writeInt(serverBiometryState);
        dest.writeString(serverBiometryPublicKey);
        // The boolean is stored as a byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (canRenewCert ? 1 : 0));
    }

    public AuthenticateInfo(Parcel in) {
        pinState = in.readInt();
        pinServerRandom = in.readString();
        certificates = in.createTypedArrayList(CFCACertificate.CREATOR);
        token = in.readParcelable(Token.class.getClassLoader());
        noCertificateReasonCode = in.readInt();
        serverBiometryState = in.readInt();
        serverBiometryPublicKey = in.readString();
        canRenewCert = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<AuthenticateInfo> CREATOR = new Creator<AuthenticateInfo>() {
        @Override
        public AuthenticateInfo createFromParcel(Parcel in) {
            return new AuthenticateInfo(in);
        }

        @Override
        public AuthenticateInfo[] newArray(int size) {
            return new AuthenticateInfo[size];
        }
    };

}
