/*
 * Carries the result of checking a timestamp: a bit-flag status, the timestamp certificate, a name
 * string and a time value. Setters fill it, and one of them builds the certificate from raw
 * encoded bytes. The is* methods decode the status bits. It is Parcelable, with reading and
 * writing in one shared field order.
 */
package com.lorvatix.mobile.pdfreader.timestamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvatix.mobile.pdfreader.signature.CFCACertificate;
import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;

public class CFCATimestampInfo implements Parcelable {

    /**
     * Each status is a separate bit, so failures combine by OR. For example, 0x5 means SIG_INVALID
     * and HASH_INVALID: the signature and hash checks fail while the certificate check passes.
     */
    public static final int TS_STATUS_OK = 0x0;

    public static final int TS_STATUS_SIG_INVALID = 0x1;

    public static final int TS_STATUS_CERT_INVALID = 0x1 << 1;

    public static final int TS_STATUS_HASH_INVALID = 0x1 << 2;

    private int tsStatus;


    private CFCACertificate tsCertificate;


    private String tsCn;


    /**
     * Stored and returned exactly as given; no unit conversion happens in this class.
     */
    private long tsTime;

    public CFCATimestampInfo(int tsStatus, CFCACertificate tsCertificate, String tsCn, long tsTime) {
        this.tsStatus = tsStatus;
        this.tsCertificate = tsCertificate;
        this.tsCn = tsCn;
        this.tsTime = tsTime;
    }

    public CFCATimestampInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; the certificate is rebuilt through its own
     * Parcelable CREATOR.
     */
    protected CFCATimestampInfo(Parcel in) {
        tsStatus = in.readInt();
        tsCertificate = in.readParcelable(CFCACertificate.class.getClassLoader());
        tsCn = in.readString();
        tsTime = in.readLong();
    }

    public int getTsStatus() {
        return tsStatus;
    }

    public CFCACertificate getTsCertificate() {
        return tsCertificate;
    }

    public String getTsCn() {
        return tsCn;
    }

    public long getTsTime() {
        return tsTime;
    }

    public boolean isTsOk() {
        // True only when no bit is set.
        return tsStatus == TS_STATUS_OK;
    }


    public boolean isTsSignatureValid() {
        // Each check tests only its own bit. A status with only an unknown higher bit set makes
        // isTsOk false while all three checks report valid.
        return (tsStatus & TS_STATUS_SIG_INVALID) == 0;
    }


    public boolean isTsCertificateValid() {
        return (tsStatus & TS_STATUS_CERT_INVALID) == 0;
    }


    public boolean isTsHashValid() {
        return (tsStatus & TS_STATUS_HASH_INVALID) == 0;
    }

    public void setTsStatus(int tsStatus) {
        this.tsStatus = tsStatus;
    }

    /**
     * Any exception while parsing, including the RuntimeException for a nonzero parser code,
     * leaves the certificate null, so callers of getTsCertificate must handle null.
     */
    public void setTsCertificate(byte[] encode) {
        try {
            this.tsCertificate = new CFCACertificateImpl(encode);
        } catch (Exception e) {
            this.tsCertificate = null;
        }
    }

    public void setTsCn(String tsCn) {
        this.tsCn = tsCn;
    }

    public void setTsTime(long tsTime) {
        this.tsTime = tsTime;
    }

    @Override
    public String toString() {
        return "CFCATimestampInfo{" +
                "tsStatus=" + tsStatus +
                ", tsCertificate=" + tsCertificate +
                ", tsCn='" + tsCn + '\'' +
                ", tsTime=" + tsTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tsStatus);
        // A null certificate is written as null and read back as null.
        dest.writeParcelable(tsCertificate, flags);
        dest.writeString(tsCn);
        dest.writeLong(tsTime);
    }

    public static final Creator<CFCATimestampInfo> CREATOR = new Creator<CFCATimestampInfo>() {
        @Override
        public CFCATimestampInfo createFromParcel(Parcel in) {
            return new CFCATimestampInfo(in);
        }

        @Override
        public CFCATimestampInfo[] newArray(int size) {
            return new CFCATimestampInfo[size];
        }
    };
}
