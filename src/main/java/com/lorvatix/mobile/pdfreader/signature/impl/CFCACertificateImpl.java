/*
 * Holds the fields of one parsed certificate. The byte-array constructor hands the encoded bytes
 * to the native parser, which fills the fields by calling the private setters back. The
 * constructor then stores the bytes themselves and their Base64 text. Getters return the stored
 * values, with the validity times turned into Date objects. Instances travel between components as
 * Parcelables, so the Parcel constructor and writeToParcel must keep one shared field order.
 */
package com.lorvatix.mobile.pdfreader.signature.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.Keep;

import com.lorvatix.mobile.pdfreader.signature.CERT_TYPE;
import com.lorvatix.mobile.pdfreader.signature.CFCACertificate;
import com.lorvatix.mobile.pdfreader.signature.KEY_USAGE;

import java.util.Arrays;
import java.util.Date;

/**
 * 证书数据结构
 */
public class CFCACertificateImpl implements Parcelable, CFCACertificate {

    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<CFCACertificateImpl> CREATOR =
            new Creator<CFCACertificateImpl>() {
                @Override
                public CFCACertificateImpl createFromParcel(Parcel in) {
                    return new CFCACertificateImpl(in);
                }

                @Override
                public CFCACertificateImpl[] newArray(int size) {
                    return new CFCACertificateImpl[size];
                }
            };

    private String serialNumber;

    private String issuerDN;

    private long notBefore;

    private long notAfter;

    private String subjectDN;

    private String subjectCN;

    private byte[] derCode;

    private CERT_TYPE cert;

    private KEY_USAGE usage;

    /**
     * 证书编码，通过调用 {@link android.util.Base64#encodeToString(byte[], int)} 生成
     */
    private String certEncode;

    private byte[] zValue;

    static {
        // Runs once when the class is initialised, before any native parseCertificate call; if the
        // library cannot be loaded, class initialisation fails and no instance can be made.
        System.loadLibrary("cfcaSign");
    }

    /**
     * Reads in exactly the order writeToParcel writes: certEncode, the five text and time fields,
     * derCode, two enum ordinals, then zValue.
     */
    protected CFCACertificateImpl(Parcel in) {
        certEncode = in.readString();
        serialNumber = in.readString();
        issuerDN = in.readString();
        notBefore = in.readLong();
        notAfter = in.readLong();
        subjectDN = in.readString();
        subjectCN = in.readString();
        derCode = in.createByteArray();
        int readCert = in.readInt();
        // A -1 stands for a null enum, matching writeToParcel. Any other value indexes values(),
        // so both sides must share the same enum constant order, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        cert = readCert == -1 ? null : CERT_TYPE.values()[readCert];
        int readUsage = in.readInt();
        usage = readUsage == -1 ? null : KEY_USAGE.values()[readUsage];
        zValue = in.createByteArray();
    }

    /**
     * The native parser returns 0 on success, and any other code throws a RuntimeException. The
     * setters it called before failing leave a half-filled object, but that object is never
     * returned to the caller.
     */
    public CFCACertificateImpl(byte[] encode) {
        int code = parseCertificate(encode);
        if (code != 0) {
            throw new RuntimeException("Parse certificate failed");
        }
        // Stores the caller's array reference as given, after parsing succeeds; NO_WRAP keeps the
        // Base64 text on one line.
        setDerCode(encode);
        setCertEncode(Base64.encodeToString(encode, Base64.NO_WRAP));
    }

    /**
     * 解析证书，Native层会回调本类中的setter方法，如有代码混淆问题请注意Proguard配置
     */
    private native int parseCertificate(byte[] encode);

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getIssuerDN() {
        return issuerDN;
    }

    /**
     * The field already holds milliseconds because setNotBefore multiplies by 1000. Each call
     * builds a new Date, and an unset field gives a Date at epoch zero.
     */
    @Override
    public Date getNotBefore() {
        return new Date(notBefore);
    }

    @Override
    public Date getNotAfter() {
        return new Date(notAfter);
    }

    @Override
    public String getSubjectDN() {
        return subjectDN;
    }

    @Override
    public String getSubjectCN() {
        return subjectCN;
    }

    @Override
    public byte[] getDercode() {
        return derCode;
    }

    @Override
    public CERT_TYPE getCert() {
        return cert;
    }

    @Override
    public KEY_USAGE getKeyUsage() {
        return usage;
    }

    @Override
    public String getCertEncode() {
        return certEncode;
    }

    /**
     * Maps the native integer by comparing it with enum ordinals. Any code matching neither RSA
     * ordinal, such as 99, falls through to SM2.
     */
    private CERT_TYPE convertToCert(int certType) {
        if (certType == CERT_TYPE.RSA1024.ordinal()) {
            return CERT_TYPE.RSA1024;
        } else if (certType == CERT_TYPE.RSA2048.ordinal()) {
            return CERT_TYPE.RSA2048;
        } else {
            return CERT_TYPE.SM2;
        }
    }

    /**
     * Unknown codes fall back to the last branch, so for example 99 yields USAGE_SIGN_AND_ENCRYPT.
     */
    private KEY_USAGE convertToUsage(int keyUsage) {
        if (keyUsage == KEY_USAGE.USAGE_NONE.ordinal()) {
            return KEY_USAGE.USAGE_NONE;
        } else if (keyUsage == KEY_USAGE.USAGE_SIGN.ordinal()) {
            return KEY_USAGE.USAGE_SIGN;
        } else if (keyUsage == KEY_USAGE.USAGE_ENCRYPT.ordinal()) {
            return KEY_USAGE.USAGE_ENCRYPT;
        } else {
            return KEY_USAGE.USAGE_SIGN_AND_ENCRYPT;
        }
    }

    @Keep
    @SuppressWarnings("unused")
    private void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setNotBefore(long notBefore) {
        // Native code supplies seconds, which are converted to milliseconds for Date; for example,
        // 60 is stored as 60000.
        this.notBefore = notBefore * 1000;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setNotAfter(long notAfter) {
        this.notAfter = notAfter * 1000;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setSubjectCN(String subjectCN) {
        this.subjectCN = subjectCN;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setDerCode(byte[] derCode) {
        this.derCode = derCode;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setCertType(int certType) {
        // Native code passes a raw int, which is converted here rather than stored directly.
        this.cert = convertToCert(certType);
    }

    @Keep
    @SuppressWarnings("unused")
    private void setKeyUsage(int keyUsage) {
        this.usage = convertToUsage(keyUsage);
    }

    @Keep
    @SuppressWarnings("unused")
    private void setCertEncode(String certEncode) {
        this.certEncode = certEncode;
    }

    @Keep
    @SuppressWarnings("unused")
    private void setzValue(byte[] zValue) {
        this.zValue = zValue;
    }

    /**
     * Returns a copy so callers cannot change the stored bytes; null when the parser never set the
     * value.
     */
    @Override
    public byte[] getzValue() {
        if (zValue == null) {
            return null;
        }
        return Arrays.copyOf(zValue, zValue.length);
    }

    /**
     * Prints the text fields, the raw millisecond times and the enums, but none of the byte
     * fields.
     */
    @Override
    public String toString() {
        return "CFCACertificateImpl{" +
                "serialNumber='" + serialNumber + '\'' +
                ", issuerDN='" + issuerDN + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", subjectDN='" + subjectDN + '\'' +
                ", subjectCN='" + subjectCN + '\'' +
                ", certType=" + cert +
                ", usage=" + usage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enums are written as ordinals, with -1 for null, which the Parcel constructor decodes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certEncode);
        dest.writeString(serialNumber);
        dest.writeString(issuerDN);
        dest.writeLong(notBefore);
        dest.writeLong(notAfter);
        dest.writeString(subjectDN);
        dest.writeString(subjectCN);
        dest.writeByteArray(derCode);
        dest.writeInt(cert == null ? -1 : cert.ordinal());
        dest.writeInt(usage == null ? -1 : usage.ordinal());
        dest.writeByteArray(zValue);
    }
}
