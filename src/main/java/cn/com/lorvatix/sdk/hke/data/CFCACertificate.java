/*
 * Immutable description of a digital certificate: serial number, issuer and subject names, a
 * validity window in milliseconds, a CertType, a KeyUsage and the raw bytes. Instances are made
 * only through Builder, whose setters take ordinals and second-based times and convert them, or
 * from a Parcel. The private constructor pulls each value through Builder's static getters.
 * writeToParcel stores the two enums by ordinal, and the Parcel constructor maps each ordinal back
 * with values(), so the enum order must stay the same wherever both sides run.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import cn.com.lorvatix.sdk.hke.common.SignatureVerifier;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 表示数字证书的类，包括证书的序列号、颁发者、有效期、主体信息等详细数据。
 * <p>
 * 此类提供了证书的基本结构，并包含证书的有效期信息、证书持有者的详细信息，
 * 以及证书的类型和使用场景。
 */
public final class CFCACertificate implements Serializable, Parcelable {
    /**
     * The Builder stores this in milliseconds, converted from the seconds passed to notAfter. It
     * is 0 if notAfter was never called.
     */
    public final long notAfterMillis; // 证书失效日期
    public final long notBeforeMillis; // 证书生效日期
    public final SignatureVerifier.CertType certType; // 证书类型
    public final SignatureVerifier.KeyUsage usage; // 证书用途
    public final String issuerDN; // 颁发机构DN
    public final String serialNumber; // 证书的序列号
    public final String subjectCN; // 证书主题CN
    public final String subjectDN; // 证书主题

    /**
     * Holds the array given to Builder.content by reference, so it is not a private copy.
     */
    public final byte[] content;

    /**
     * 构造器，通过 Builder 创建 CFCACertificate 实例。
     */
    @Keep
    private CFCACertificate(Builder builder) {
        // Unset builder fields arrive as Java defaults: null strings and enums, and 0 for the
        // times.
        this.serialNumber = Builder.getSerialNumber(builder);
        this.issuerDN = Builder.getIssuerDN(builder);
        this.notBeforeMillis = Builder.getNotBeforeMillis(builder);
        this.notAfterMillis = Builder.getNotAfterMillis(builder);
        this.subjectDN = Builder.getSubjectDN(builder);
        this.subjectCN = Builder.getSubjectCN(builder);
        this.certType = Builder.getCertType(builder);
        this.usage = Builder.getUsage(builder);
        this.content = Builder.getContent(builder);
    }

    @Override
    public String toString() {
        // Both dates go through the shared dateFormat. usage and content are left out of the text.
        return "CFCACertificate{" +
                "SN='" + serialNumber +
                "', ISSUER_DN='" + issuerDN +
                "', SUBJECT_DN='" + subjectDN +
                "', SUBJECT_CN='" + subjectCN +
                "', NOT_BEFORE=" + dateFormat.format(getNotBefore()) +
                ", NOT_AFTER=" + dateFormat.format(getNotAfter()) +
                ", CERT=" + certType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(issuerDN);
        dest.writeLong(notBeforeMillis);
        dest.writeLong(notAfterMillis);
        dest.writeString(subjectDN);
        dest.writeString(subjectCN);
        // certType and usage must be non-null here, because ordinal() is called on them. The
        // Parcel constructor turns each int back into the enum at that index.
        dest.writeInt(certType.ordinal());
        dest.writeInt(usage.ordinal());
        dest.writeByteArray(content);
    }

    /**
     * 构建 {@link CFCACertificate} 的构建器类。
     */
    public static class Builder {
        public String serialNumber;
        public String issuerDN;
        public long notBeforeMillis;
        public long notAfterMillis;
        public String subjectDN;
        public String subjectCN;
        public SignatureVerifier.CertType certType;
        public SignatureVerifier.KeyUsage usage;

        public byte[] content;

        /**
         * 构造一个新的 Builder 实例。
         */
        public Builder() {
            /* no op */
        }

        /**
         * 按序号设置证书类型，无法识别的序号设为 UNKNOWN。
         *
         * @param certTypeOrdinal 证书类型序号，可能的值对应：RSA、SM2、UNKNOWN
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder certType(int certTypeOrdinal) {
            // The ordinal is checked against RSA, then SM2. Any other int falls to UNKNOWN,
            // including an out-of-range value such as -1, and including UNKNOWN's own ordinal.
            if (certTypeOrdinal == SignatureVerifier.CertType.RSA.ordinal()) {
                this.certType = SignatureVerifier.CertType.RSA;
            } else if (certTypeOrdinal == SignatureVerifier.CertType.SM2.ordinal()) {
                this.certType = SignatureVerifier.CertType.SM2;
            } else {
                this.certType = SignatureVerifier.CertType.UNKNOWN;
            }
            return this;
        }

        @SuppressWarnings("unused")
        @Keep
        public Builder usage(int usageOrdinal) {
            SignatureVerifier.KeyUsage usage;
            // Unlike certType, there is no UNKNOWN case here: any ordinal that matches none of
            // NONE, SIGN or ENCRYPT, even -1 or 99, becomes USAGE_SIGN_AND_ENCRYPT.
            if (usageOrdinal == SignatureVerifier.KeyUsage.USAGE_NONE.ordinal()) {
                usage = SignatureVerifier.KeyUsage.USAGE_NONE;
            } else if (usageOrdinal == SignatureVerifier.KeyUsage.USAGE_SIGN.ordinal()) {
                usage = SignatureVerifier.KeyUsage.USAGE_SIGN;
            } else if (usageOrdinal == SignatureVerifier.KeyUsage.USAGE_ENCRYPT.ordinal()) {
                usage = SignatureVerifier.KeyUsage.USAGE_ENCRYPT;
            } else {
                usage = SignatureVerifier.KeyUsage.USAGE_SIGN_AND_ENCRYPT;
            }
            this.usage = usage;
            return this;
        }

        /**
         * 设置证书的序列号。
         *
         * @param serialNumber 证书序列号。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder SN(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * 构建并返回 {@link CFCACertificate} 实例。
         *
         * @return 构建好的 CFCACertificate 对象。
         */
        @SuppressWarnings("unused")
        @Keep
        public CFCACertificate build() {
            return new CFCACertificate(this);
        }

        /**
         * 设置证书的内容。
         *
         * @param content 证书内容。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        /**
         * 设置证书的颁发机构DN。
         *
         * @param issuerDN 颁发机构DN。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder issuerDN(String issuerDN) {
            this.issuerDN = issuerDN;
            return this;
        }

        // 获取并返回证书内容。

        public static byte[] getContent(Builder builder) {
            return builder.content;
        }

        /**
         * 设置证书的失效日期（秒级时间戳，内部转换为毫秒）。
         *
         * @param notAfterSeconds 证书的失效时间戳。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder notAfter(long notAfterSeconds) {
            // The product is computed as a long, so second values are not squeezed through int.
            // For example 90 becomes 90000.
            this.notAfterMillis = notAfterSeconds * 1000;
            return this;
        }

        // 获取并返回证书颁发机构DN。

        public static String getIssuerDN(Builder builder) {
            return builder.issuerDN;
        }

        // 获取并返回证书的失效日期（毫秒时间戳）。

        public static long getNotAfterMillis(Builder builder) {
            return builder.notAfterMillis;
        }

        /**
         * 设置证书的生效日期（秒级时间戳，内部转换为毫秒）。
         *
         * @param notBeforeSeconds 证书的生效时间戳。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder notBefore(long notBeforeSeconds) {
            // Uses the same seconds-to-milliseconds scaling as notAfter.
            this.notBeforeMillis = notBeforeSeconds * 1000;
            return this;
        }

        /**
         * 设置证书主题的CN字段。
         *
         * @param subjectCN 证书主题的CN（通用名称）。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder subjectCN(String subjectCN) {
            this.subjectCN = subjectCN;
            return this;
        }

        // 获取并返回证书序列号。

        public static String getSerialNumber(Builder builder) {
            return builder.serialNumber;
        }

        // 获取并返回证书的生效日期（毫秒时间戳）。

        public static long getNotBeforeMillis(Builder builder) {
            return builder.notBeforeMillis;
        }

        /**
         * 设置证书主题的DN字段。
         *
         * @param subjectDN 证书主题的DN。
         * @return 返回当前 Builder 实例。
         */
        @SuppressWarnings("unused")
        @Keep
        public Builder subjectDN(String subjectDN) {
            this.subjectDN = subjectDN;
            return this;
        }

        // 获取并返回证书主题的CN字段。

        public static String getSubjectCN(Builder builder) {
            return builder.subjectCN;
        }

        // 获取并返回证书主题的DN字段。

        public static String getSubjectDN(Builder builder) {
            return builder.subjectDN;
        }

        // 获取并返回证书类型。

        public static SignatureVerifier.CertType getCertType(Builder builder) {
            return builder.certType;
        }

        /**
         * Returns null if usage(int) was never called, and writeToParcel then fails on that null.
         */
        public static SignatureVerifier.KeyUsage getUsage(Builder builder) {
            return builder.usage;
        }
    }

    /**
     * 获取证书的序列号。
     *
     * @return 证书的序列号。
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 获取证书的生效日期。
     *
     * @return 证书的生效日期。
     */
    public Date getNotBefore() {
        // Returns a new Date each call, so changing the returned object leaves the certificate
        // unchanged.
        return new Date(notBeforeMillis);
    }

    /**
     * 获取证书的失效日期。
     *
     * @return 证书的失效日期。
     */
    public Date getNotAfter() {
        return new Date(notAfterMillis);
    }

    /**
     * A single static formatter shared by every toString call. Its pattern uses the China locale,
     * and it formats in the JVM's default time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public CFCACertificate(Parcel in) {
        serialNumber = in.readString();
        issuerDN = in.readString();
        notBeforeMillis = in.readLong();
        notAfterMillis = in.readLong();
        subjectDN = in.readString();
        subjectCN = in.readString();
        // Reads back the ordinal written by writeToParcel. An index outside values() throws
        // ArrayIndexOutOfBoundsException.
        certType = SignatureVerifier.CertType.values()[in.readInt()];
        usage = SignatureVerifier.KeyUsage.values()[in.readInt()];
        // createByteArray returns null when a null array was written, so null content round-trips.
        content = in.createByteArray();
    }

    public static final Creator<CFCACertificate> CREATOR = new Creator<CFCACertificate>() {
        @Override
        public CFCACertificate createFromParcel(Parcel in) {
            return new CFCACertificate(in);
        }

        @Override
        public CFCACertificate[] newArray(int size) {
            return new CFCACertificate[size];
        }
    };
}
