/*
 * Holds one signature's verification outcome, filled in by setters that turn raw byte fields into
 * text, parse the certificate and reformat the signing time. getSealState folds the raw codes into
 * one state in priority order. A failed signature outranks a certificate chain error, which
 * outranks a signing time outside the certificate's validity. The object travels as a Parcelable,
 * and writeToParcel and the Parcel constructor must keep the same field order, including the
 * nested certificate and timestamp objects.
 */
package com.lorvatix.mobile.pdfreader.signature;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;
import com.lorvatix.mobile.pdfreader.timestamp.CFCATimestampInfo;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verify the data of the signature
 */
@Keep
public class VerifySignatureResult implements Parcelable {

    /**
     * Valid seal
     */
    public static final int SEAL_STATE_VALID = 0;

    /**
     * Invalid seal
     */
    public static final int SEAL_STATE_INVALID = 1;

    /**
     * Abnormal because of the revocation check of the signature certificate
     */
    public static final int SEAL_STATE_ABNORMAL_CERT_REVOCATION = 2;

    /**
     * Abnormal chain abnormality in the signature chain
     */
    public static final int SEAL_STATE_ABNORMAL_CERT_CHAIN = 3;

    /**
     * The signature certificate format is illegal and cannot be verified
     */
    public static final int SEAL_STATE_ABNORMAL_CERT_FORMAT = 4;

    /**
     * Abnormal because the signature certificate is not applicable
     */
    public static final int SEAL_STATE_ABNORMAL_CERT_KEY_USAGE = 5;

    /**
     * There are other abnormal situations. Use method(getVerifyCertificateChainError())
     * to obtain the specific error code
     */
    public static final int SEAL_STATE_ABNORMAL_CERT_OTHERS = 6;

    /**
     * Abnormal because the signing time is outside the certificate validity period
     */
    public static final int SEAL_STATE_ABNORMAL_TIME_OUT_OF_INVALIDITY = 7;

    /**
     * ASN.1 decoding of the signature certificate failed
     */
    public static final int ERROR_ASN1_DECODE_FAILED = -1610149823;

    /**
     * Signature certificate chain error: offline revocation
     */
    public static final int ERROR_CERT_OFFLINE_REVOCATION = -1610149838;

    /**
     * Abnormal because the signature certificate chain verification error (unknown root)
     */
    public static final int ERROR_CERT_PARTIAL_CHAIN = -1610149837;

    /**
     * Abnormal due to incorrect certificate usage
     */
    public static final int ERROR_INVALID_KEY_USAGE = -1610145759;

    /**
     * Parse pattern for the signTime text built by setSignTime.
     */
    private static final String TIME_PATTERN_ORI = "yyyy/MM/dd HH:mm:ss z";
    /**
     * Quoted zero minutes that end every offset setSignTime writes.
     */
    private static final String TIME_ZONE_END = "'00'";
    /**
     * Splits a raw signing time at its first colon: group 1 lazily takes the text up to the first
     * +, - or Z, group 2 is that character and group 3 is the rest, the zone offset.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile(":(.*?)([+\\-Z])(.*)");

    private String reason;
    private String location;
    /**
     * A yyyy/MM/dd HH:mm:ss time, a space, a sign and an offset such as 08'00', or empty when the
     * raw time could not be read.
     */
    private String signTime;
    /**
     * Only 1 counts as a valid signature in isSignatureValid.
     */
    private int signValidate;
    /**
     * 0 means the chain checked out; any other value is an error code, compared with the ERROR_
     * constants in getSealState.
     */
    private int certValidate;
    private String autherContact;

    /**
     * signature content
     */
    private byte[] signatureContent;
    /**
     * Certificate content
     */
    private CFCACertificate certificate;

    /**
     * timestamp information
     */
    private CFCATimestampInfo tsInfo;

    public String getAutherContact() {
        return autherContact;
    }

    public CFCACertificate getCertificate() {
        return certificate;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Returns an empty string, not null, when no certificate was parsed, for example after
     * setCertificate failed.
     */
    public String getSignAuther() {
        return certificate != null ? certificate.getSubjectDN() : "";
    }

    public String getSignTime() {
        return signTime;
    }

    public CFCATimestampInfo getTsInfo() {
        return tsInfo;
    }

    /**
     * Checks run in a fixed order and the first failure wins. With signValidate 1 and certValidate
     * equal to ERROR_CERT_PARTIAL_CHAIN the result is SEAL_STATE_ABNORMAL_CERT_CHAIN (3), and the
     * signing time is never examined.
     */
    public int getSealState() {
        int sealState = SEAL_STATE_VALID;
        if (!isSignatureValid()) {
            sealState = SEAL_STATE_INVALID;
        } else if (!isCertificateValid()) {
            int errno = getVerifyCertificateChainError();
            if (errno == ERROR_CERT_OFFLINE_REVOCATION) {
                sealState = SEAL_STATE_ABNORMAL_CERT_REVOCATION;
            } else if (errno == ERROR_CERT_PARTIAL_CHAIN) {
                sealState = SEAL_STATE_ABNORMAL_CERT_CHAIN;
            } else if (errno == ERROR_ASN1_DECODE_FAILED) {
                sealState = SEAL_STATE_ABNORMAL_CERT_FORMAT;
            } else if (errno == ERROR_INVALID_KEY_USAGE) {
                sealState = SEAL_STATE_ABNORMAL_CERT_KEY_USAGE;
            } else {
                // Any nonzero code not matched above falls here; getVerifyCertificateChainError
                // gives the raw value.
                sealState = SEAL_STATE_ABNORMAL_CERT_OTHERS;
            }
        } else if (!isTimeValidate()) {
            sealState = SEAL_STATE_ABNORMAL_TIME_OUT_OF_INVALIDITY;
        }
        return sealState;
    }

    public byte[] getSignatureContent() {
        return signatureContent;
    }

    public int getVerifyCertificateChainError() {
        return certValidate;
    }

    public boolean isCertificateValid() {
        return certValidate == 0;
    }

    public boolean isSignatureValid() {
        return signValidate == 1;
    }

    /**
     * determine whether the signature time is within the certificate validity period
     *
     * @return Within the validity period, or the time is empty or unparsable, or there is no
     * certificate, returns true
     */
    public boolean isTimeValidate() {
        if (TextUtils.isEmpty(signTime) || certificate == null) {
            return true;
        }
        Date notBefore = certificate.getNotBefore();
        Date notAfter = certificate.getNotAfter();
        DateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN_ORI);
        // Removing the apostrophes turns +08'00' into +0800, an RFC 822 zone that the z field of
        // SimpleDateFormat accepts when parsing.
        String signTimeInner = signTime.replaceAll("'", "");
        Date signDate;
        try {
            signDate = dateFormat.parse(signTimeInner);
        } catch (ParseException e) {
            return true;
        }
        // Both ends are inclusive: a signing instant equal to notBefore or notAfter still counts
        // as within the period.
        return notBefore.getTime() <= signDate.getTime() && signDate.getTime() <= notAfter.getTime();
    }

    void setAutherContact(byte[] autherContact) {
        this.autherContact = AndroidCompat.toText(autherContact);
    }

    void setCertValidate(int certValidate) {
        this.certValidate = certValidate;
    }

    /**
     * Any failure while parsing the encoded certificate leaves the field null instead of throwing,
     * so getSignAuther returns an empty string and isTimeValidate returns true.
     */
    void setCertificate(byte[] certificate) {
        try {
            this.certificate = new CFCACertificateImpl(certificate);
        } catch (Exception e) {
            this.certificate = null;
        }
    }

    void setLocation(byte[] location) {
        this.location = AndroidCompat.toText(location);
    }

    public void setReason(byte[] reason) {
        this.reason = AndroidCompat.toText(reason);
    }

    void setSignTime(byte[] signTimeBytes) {
        try {
            String signTimeInner = new String(signTimeBytes, "UTF-8");
            Matcher matcher = TIME_PATTERN.matcher(signTimeInner);
            // With no colon, or no +, - or Z after it, nothing matches and signTime is left empty.
            if (matcher.find()) {
                // Group 1 is read with the pattern yyyyMMddHHmmss and rewritten as yyyy/MM/dd
                // HH:mm:ss.
                String time = AndroidCompat.formatTime(AndroidCompat.convertTime(matcher.group(1), "yyyyMMddHHmmss"), "yyyy/MM/dd HH:mm:ss");
                // Z (UTC) is shown as +00'00'.
                String sign = matcher.group(2).equals("-") ? "-" : "+";
                String offset = matcher.group(2).equals("Z") ? "00" + TIME_ZONE_END : matcher.group(3);
                // An offset not already ending in '00' has its last two characters replaced by
                // '00': 0800 becomes 08'00', and 0530 becomes 05'00'.
                if (!offset.endsWith(TIME_ZONE_END)) {
                    offset = offset.substring(0, offset.length() - 2) + TIME_ZONE_END;
                }
                signTime = time + " " + sign + offset;
            } else {
                signTime = "";
            }
        } catch (Exception e) {
            signTime = "";
        }
    }

    void setSignValidate(int signValidate) {
        this.signValidate = signValidate;
    }

    void setSignatureContent(byte[] signatureContent) {
        this.signatureContent = signatureContent;
    }

    public void setTsInfo(int tsStatus, byte[] tsCertificate, String tsCN, long tsTime) {
        // Each call builds a new timestamp object, replacing any earlier one instead of updating
        // it.
        CFCATimestampInfo tsInfo = new CFCATimestampInfo();
        tsInfo.setTsStatus(tsStatus);
        tsInfo.setTsCn(tsCN);
        tsInfo.setTsCertificate(tsCertificate);
        tsInfo.setTsTime(tsTime);
        this.tsInfo = tsInfo;
    }

    @Override
    public String toString() {
        // signatureContent is left out of the text.
        return "VerifySignatureResult{" +
                "reason='" + reason + '\'' +
                ", location='" + location + '\'' +
                ", signTime='" + signTime + '\'' +
                ", signValidate=" + signValidate +
                ", certValidate=" + certValidate +
                ", autherContact='" + autherContact + '\'' +
                ", certificate=" + certificate +
                ", tsInfo=" + tsInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly, so a new field
        // goes at the same position in both.
        dest.writeString(this.reason);
        dest.writeString(this.location);
        dest.writeString(this.signTime);
        dest.writeInt(this.signValidate);
        dest.writeInt(this.certValidate);
        dest.writeString(this.autherContact);
        dest.writeByteArray(this.signatureContent);
        // writeParcelable records the concrete class, which readParcelable later resolves through
        // the given class loader; a null certificate or tsInfo comes back as null.
        dest.writeParcelable(this.certificate, flags);
        dest.writeParcelable(this.tsInfo, flags);
    }

    public VerifySignatureResult() {
    }

    protected VerifySignatureResult(Parcel in) {
        this.reason = in.readString();
        this.location = in.readString();
        this.signTime = in.readString();
        this.signValidate = in.readInt();
        this.certValidate = in.readInt();
        this.autherContact = in.readString();
        // createByteArray pairs with writeByteArray and gives back null when null was written.
        this.signatureContent = in.createByteArray();
        this.certificate = in.readParcelable(CFCACertificate.class.getClassLoader());
        this.tsInfo = in.readParcelable(CFCATimestampInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<VerifySignatureResult> CREATOR = new Parcelable.Creator<VerifySignatureResult>() {
        @Override
        public VerifySignatureResult createFromParcel(Parcel source) {
            return new VerifySignatureResult(source);
        }

        @Override
        public VerifySignatureResult[] newArray(int size) {
            return new VerifySignatureResult[size];
        }
    };
}
