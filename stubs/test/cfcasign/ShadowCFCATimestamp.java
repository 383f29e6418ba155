// Part of the stand-in for the native library cfcaSign: a Robolectric shadow of
// com.lorvatix.mobile.pdfreader.timestamp.CFCATimestamp whose natives make RFC 3161 time-stamp
// requests and put time-stamp tokens into PKCS#7 signatures with BouncyCastle. Each answers a
// core.JniResult: the result, or a nonzero code and the failure's message.
package cfcasign;

import com.lorvatix.mobile.pdfreader.core.JniResult;
import com.lorvatix.mobile.pdfreader.timestamp.CFCATimestamp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * generateTimestampReqInternal digests the data through Pki and passes the hash to the by-hash
 * variant, which encodes a request with a 64-bit random nonce and the certificate-request flag
 * set. Both encoders parse the response through token(), which throws when it carries no token,
 * and add that token as a signature-time-stamp attribute. Hash type 3 marks the signature
 * SM2-with-SM3 and any other type marks it RSA. Success gives code 0 and no message, while any
 * exception gives -1 with the exception's message, or the text null when it has none.
 */
@Implements(value = CFCATimestamp.class, isInAndroidSdk = false)
public class ShadowCFCATimestamp {

    private static final int FAILED = -1;

    @Implementation
    protected void init() {
        // nothing to set up: BouncyCastle is used through its own provider instance
    }

    @Implementation
    protected JniResult<byte[]> generateTimestampReqInternal(int hashType, byte[] data) {
        return generateTimestampReqByHashInternal(hashType, Pki.digest(hashType, data));
    }

    /**
     * A TimeStampReq over the hash, with a random nonce, asking for the TSA's certificate.
     */
    @Implementation
    protected JniResult<byte[]> generateTimestampReqByHashInternal(int hashType, byte[] hashData) {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(true);
            return ok(generator.generate(Pki.digestOid(hashType), hashData, new BigInteger(64, new SecureRandom()))
                    .getEncoded());
        } catch (Exception e) {
            return failed(e);
        }
    }

    /**
     * A PKCS#7 SignedData around a bare signature of src (no signed attributes): the signer's
     * certificate, src itself when withSrc, and the response's token as the signer's time stamp.
     */
    @Implementation
    protected JniResult<byte[]> encodeP7WithTimestampInternal(byte[] pkcs1Signature, byte[] certificate,
                                                              byte[] timestampResp, byte[] src, boolean withSrc,
                                                              int hashType) {
        try {
            X509CertificateHolder signer = new X509CertificateHolder(certificate);
            AlgorithmIdentifier digest = new AlgorithmIdentifier(Pki.digestOid(hashType), DERNull.INSTANCE);
            AlgorithmIdentifier signature = hashType == 3
                    ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                    : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
            SignerInfo signerInfo = new SignerInfo(
                    new SignerIdentifier(new IssuerAndSerialNumber(signer.toASN1Structure())), digest, null,
                    signature, new DEROctetString(pkcs1Signature),
                    new DERSet(timestampAttribute(token(timestampResp))));
            SignedData signedData = new SignedData(new DERSet(digest),
                    new ContentInfo(CMSObjectIdentifiers.data, withSrc ? new DEROctetString(src) : null),
                    new DERSet(signer.toASN1Structure()), null, new DERSet(signerInfo));
            return ok(new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded("DER"));
        } catch (Exception e) {
            return failed(e);
        }
    }

    /**
     * The PKCS#7 with the response's token added to its first signer's unsigned attributes.
     */
    @Implementation
    protected JniResult<byte[]> updateTimestampInternal(byte[] pkcs7Signature, byte[] timestampResp) {
        try {
            CMSSignedData signed = new CMSSignedData(pkcs7Signature);
            Attribute timestamp = timestampAttribute(token(timestampResp));
            List<SignerInformation> signers = new ArrayList<>(signed.getSignerInfos().getSigners());
            SignerInformation first = signers.get(0);
            AttributeTable unsigned = first.getUnsignedAttributes();
            ASN1EncodableVector attributes = unsigned == null ? new ASN1EncodableVector() : unsigned.toASN1EncodableVector();
            attributes.add(timestamp);
            signers.set(0, SignerInformation.replaceUnsignedAttributes(first, new AttributeTable(attributes)));
            return ok(CMSSignedData.replaceSigners(signed, new SignerInformationStore(signers)).getEncoded("DER"));
        } catch (Exception e) {
            return failed(e);
        }
    }

    private static TimeStampToken token(byte[] timestampResp) throws Exception {
        TimeStampToken token = new TimeStampResponse(timestampResp).getTimeStampToken();
        if (token == null) {
            throw new IllegalArgumentException("The time stamp response holds no token");
        }
        return token;
    }

    private static Attribute timestampAttribute(TimeStampToken token) {
        return new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                new DERSet(token.toCMSSignedData().toASN1Structure()));
    }

    private static JniResult<byte[]> ok(byte[] result) {
        return new JniResult<>(0, null, result);
    }

    private static JniResult<byte[]> failed(Exception e) {
        return new JniResult<>(FAILED, String.valueOf(e.getMessage()), null);
    }
}
