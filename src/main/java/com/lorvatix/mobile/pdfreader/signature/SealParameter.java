package com.lorvatix.mobile.pdfreader.signature;

import android.graphics.Rect;

import androidx.annotation.IntDef;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;
import com.lorvatix.mobile.pdfreader.util.AndroidCompat;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Signature related configurations
 */
public class SealParameter {

    /**
     * Signature algorithm: PKCS#1 sha1
     */
    public static final int RSA_WITH_SHA1 = 1;

    /**
     * Signature algorithm: PKCS#1 sha256
     */
    public static final int RSA_WITH_SHA256 = 2;

    /**
     * Signature algorithm: SM2 sm3
     */
    public static final int SM2_WITH_SM3 = 3;

    /**
     * Signature area: FREE_ZONE
     */
    public static final int IN_FREE_ZONE = 1;

    /**
     * Signature area: FIXED_ZONE
     */
    public static final int IN_FIXED_ZONE = 2;

    /**
     * Original document. (Required)
     */
    private final String srcFile;

    /**
     * Generate the path of the signature document. (Required)
     */
    private final String destFile;

    /**
     * signing reason (optional)
     */
    private final String reason;

    /**
     * signing location (optional)
     */
    private final String location;

    /**
     * signing person (optional)
     */
    private final String contact;

    /**
     * Signature area (required)
     */
    @FreeZone
    private final int freeZone;
    /**
     * Signature algorithm (required)
     * SM2: SM2_WITH_SM3
     * RSA: RSA_WITH_SHA1 RSA_WITH_SHA256
     */
    @SignType
    private final int signType;

    /**
     * The stamping area (required IN_FREE_ZONE)
     */
    private final Rect sealRect;

    /**
     * Coordinates in the document (optional)
     */
    private final CFCAPDFView.DocumentPoint leftTopPoint;

    /**
     * Coordinates in the document (optional)
     */
    private final CFCAPDFView.DocumentPoint rightBottomPoint;

    /**
     * Signature image
     */
    private final byte[] sealImage;

    /**
     * sm2 certificate (required for SM2_WITH_SM3)
     */
    private final CFCACertificate sm2Certificate;

    /**
     * signature handle
     */
    private final SignatureHandle signHandle;

    private SealParameter(Builder builder) {
        this.srcFile = builder.srcFile;
        this.destFile = builder.destFile;
        this.reason = builder.reason;
        this.location = builder.location;
        this.contact = builder.contact;
        this.freeZone = builder.freeZone;
        this.signType = builder.signType;
        this.sealRect = builder.sealRect;
        this.leftTopPoint = builder.leftTopPoint;
        this.rightBottomPoint = builder.rightBottomPoint;
        this.sealImage = builder.sealImage;
        this.sm2Certificate = builder.sm2Certificate;
        this.signHandle = builder.signHandle;
    }

    public static class Builder {
        private String srcFile;
        private String destFile;
        private String reason;
        private String location;
        private String contact;
        @FreeZone
        private int freeZone;
        @SignType
        private int signType;
        private Rect sealRect;
        private CFCAPDFView.DocumentPoint leftTopPoint;
        private CFCAPDFView.DocumentPoint rightBottomPoint;
        private byte[] sealImage;
        private CFCACertificate sm2Certificate;
        private SignatureHandle signHandle;

        /**
         * Original document. (Required)
         */
        public Builder setSrcFile(String srcFile) {
            this.srcFile = srcFile;
            return this;
        }

        /**
         * Generate the path of the signature document. (Required)
         */
        public Builder setDestFile(String destFile) {
            this.destFile = destFile;
            return this;
        }

        /**
         * signing reason (optional)
         */
        public Builder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * signing location (optional)
         */
        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * signing person (optional)
         */
        public Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }

        /**
         * Signature area (required)
         */
        public Builder setFreeZone(@FreeZone int freeZone) {
            this.freeZone = freeZone;
            return this;
        }

        /**
         * Signature algorithm (required)
         * SM2: SM2_WITH_SM3
         * RSA: RSA_WITH_SHA1 RSA_WITH_SHA256
         */
        public Builder setSignType(@SignType int signType) {
            this.signType = signType;
            return this;
        }

        /**
         * The stamping area (required IN_FREE_ZONE)
         */
        public Builder setSealRect(Rect sealRect) {
            this.sealRect = sealRect;
            return this;
        }

        /**
         * Signature image
         */
        public Builder setSealImage(byte[] sealImage) {
            this.sealImage = sealImage;
            return this;
        }

        /**
         * sm2 certificate (required for sm2 signature)
         */
        public Builder setSm2Certificate(byte[] sm2Certificate) {
            this.sm2Certificate = sm2Certificate == null ? null : new CFCACertificateImpl(sm2Certificate);
            return this;
        }


        /**
         * The signature handler
         */
        public Builder setSignHandle(SignatureFunction signatureFunction) {
            this.signHandle = new SignatureHandle(signatureFunction);
            return this;
        }

        public SealParameter create(CFCAPDFView pdfView) {
            Preconditions.checkArgument(!AndroidCompat.isEmpty(srcFile), "srcFile is empty");
            Preconditions.checkArgument(!AndroidCompat.isEmpty(destFile), "destFile is empty");
            Preconditions.checkArgument(freeZone == IN_FREE_ZONE || freeZone == IN_FIXED_ZONE,
                    "Please call method setFreeZone and pass in the correct values");
            Preconditions.checkArgument(signType == RSA_WITH_SHA1
                            || signType == RSA_WITH_SHA256
                            || signType == SM2_WITH_SM3,
                    "Please call method setSignType and pass in the correct values");
            if (signType == SM2_WITH_SM3) {
                Preconditions.checkArgument(sm2Certificate != null, "SM2 signature should pass sm2 certificate");
            }
            if (this.freeZone == IN_FREE_ZONE) {
                Preconditions.checkArgument(sealRect != null, "Please set sealRect IN_FREE_ZONE");
            }
            leftTopPoint = sealRect == null ? null : pdfView.toRealDocumentPoint(sealRect.left, sealRect.top);
            rightBottomPoint = sealRect == null ? null : pdfView.toRealDocumentPoint(sealRect.right, sealRect.bottom);
            reason = AndroidCompat.orDefault(reason, "我同意");
            location = AndroidCompat.orDefault(location, "中国");
            contact = AndroidCompat.orDefault(contact,"CFCA");
            return new SealParameter(this);
        }
    }

    /**
     * @return signing person (optional) or default "CFCA"
     */
    public String getContact() {
        return contact;
    }

    /**
     * @return signature file output path
     * <p>
     * Generate the path of the signature document. (Required)
     */
    public String getDestFile() {
        return destFile;
    }

    /**
     * Get signature area
     *
     * @return {@link FreeZone} {@link #IN_FREE_ZONE} {@link #IN_FIXED_ZONE}
     */
    public int getFreeZone() {
        return freeZone;
    }

    /**
     * @return Coordinates in the document (optional)
     */
    public CFCAPDFView.DocumentPoint getLeftTopPoint() {
        return leftTopPoint;
    }

    /**
     * @return signing location (optional) or default "中国"
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return signing reason (optional) or default "我同意"
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return Coordinates in the document (optional)
     */
    public CFCAPDFView.DocumentPoint getRightBottomPoint() {
        return rightBottomPoint;
    }

    /**
     * Signature image
     *
     * @return signature image
     */
    public byte[] getSealImage() {
        return sealImage;
    }

    /**
     * Signing area
     * <p>
     * Note: sealRect is required if {@link SealParameter.FreeZone} is {@link #IN_FREE_ZONE}
     *
     * @return signing area
     */
    public Rect getSealRect() {
        return sealRect;
    }

    /**
     * signature handle
     *
     * @return {@link SignatureHandle}
     */
    public SignatureHandle getSignHandle() {
        return signHandle;
    }

    /**
     * Signature algorithm {@link SealParameter.SignType} (required)
     * <p>
     * SM2: SM2_WITH_SM3
     * RSA: RSA_WITH_SHA1 RSA_WITH_SHA256
     *
     * @return {@link #SM2_WITH_SM3} {@link #RSA_WITH_SHA1} {@link #RSA_WITH_SHA256}
     */
    public int getSignType() {
        return signType;
    }

    /**
     * sm2 CFCACertificate (required for sm2 signature)
     *
     * @return {@link CFCACertificate}
     */
    public CFCACertificate getSm2Certificate() {
        return sm2Certificate;
    }

    /**
     * sm2 zValue taken from {@link #getSm2Certificate()}
     *
     * @return sm2 zValue, or null without sm2 certificate
     */
    public byte[] getSm2ZValue() {
        return sm2Certificate == null ? null : sm2Certificate.getzValue();
    }

    /**
     * @return The path of the original document.
     */
    public String getSrcFile() {
        return srcFile;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IN_FREE_ZONE, IN_FIXED_ZONE})
    public @interface FreeZone {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RSA_WITH_SHA1, RSA_WITH_SHA256, SM2_WITH_SM3})
    public @interface SignType {
    }
}
