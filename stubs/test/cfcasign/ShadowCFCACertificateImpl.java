// Part of the stand-in for the native library cfcaSign: a Robolectric shadow of
// com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl whose native parseCertificate
// reads the X.509 certificate with BouncyCastle and hands each field to the instance's setters, as
// the native library does.
package cfcasign;

import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.math.ec.ECPoint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@Implements(value = CFCACertificateImpl.class, isInAndroidSdk = false)
public class ShadowCFCACertificateImpl {

    /** The signer id of SM2 when none is given (GM/T 0009). */
    private static final byte[] SM2_DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    @RealObject
    private CFCACertificateImpl realObject;

    /**
     * Fills serial number (hex), issuer and subject DN, subject CN, validity (seconds), type
     * (0 RSA 1024, 1 RSA 2048, 2 SM2), key usage (0 none, 1 sign, 2 encrypt, 3 both) and, for SM2,
     * the Z value. 0 on success, -1 when the bytes are no certificate.
     */
    @Implementation
    protected int parseCertificate(byte[] encode) {
        X509CertificateHolder certificate;
        int type;
        byte[] zValue = null;
        try {
            certificate = new X509CertificateHolder(encode);
            SubjectPublicKeyInfo keyInfo = certificate.getSubjectPublicKeyInfo();
            ASN1ObjectIdentifier algorithm = keyInfo.getAlgorithm().getAlgorithm();
            if (algorithm.equals(PKCSObjectIdentifiers.rsaEncryption)) {
                type = ((RSAKeyParameters) PublicKeyFactory.createKey(keyInfo)).getModulus().bitLength() <= 1024 ? 0 : 1;
            } else if (algorithm.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
                type = 2;
                zValue = zValue((ECPublicKeyParameters) PublicKeyFactory.createKey(keyInfo));
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        set("setSerialNumber", String.class, certificate.getSerialNumber().toString(16).toUpperCase());
        set("setIssuerDN", String.class, certificate.getIssuer().toString());
        set("setSubjectDN", String.class, certificate.getSubject().toString());
        RDN[] names = certificate.getSubject().getRDNs(BCStyle.CN);
        set("setSubjectCN", String.class, names.length == 0 ? "" : IETFUtils.valueToString(names[0].getFirst().getValue()));
        set("setNotBefore", long.class, certificate.getNotBefore().getTime() / 1000);
        set("setNotAfter", long.class, certificate.getNotAfter().getTime() / 1000);
        set("setCertType", int.class, type);
        set("setKeyUsage", int.class, keyUsage(KeyUsage.fromExtensions(certificate.getExtensions())));
        if (zValue != null) {
            set("setzValue", byte[].class, zValue);
        }
        return 0;
    }

    private <T> void set(String setter, Class<T> type, T value) {
        ReflectionHelpers.callInstanceMethod(realObject, setter, ClassParameter.from(type, value));
    }

    private static int keyUsage(KeyUsage usage) {
        if (usage == null) {
            return 0;
        }
        boolean sign = usage.hasUsages(KeyUsage.digitalSignature) || usage.hasUsages(KeyUsage.nonRepudiation)
                || usage.hasUsages(KeyUsage.keyCertSign) || usage.hasUsages(KeyUsage.cRLSign);
        boolean encrypt = usage.hasUsages(KeyUsage.keyEncipherment) || usage.hasUsages(KeyUsage.dataEncipherment)
                || usage.hasUsages(KeyUsage.keyAgreement);
        return (sign ? 1 : 0) | (encrypt ? 2 : 0);
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), with the default signer id. */
    static byte[] zValue(ECPublicKeyParameters key) {
        SM3Digest digest = new SM3Digest();
        int bits = SM2_DEFAULT_ID.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(SM2_DEFAULT_ID, 0, SM2_DEFAULT_ID.length);
        ECPoint g = key.getParameters().getG().normalize();
        ECPoint q = key.getQ().normalize();
        for (byte[] part : new byte[][]{key.getParameters().getCurve().getA().getEncoded(),
                key.getParameters().getCurve().getB().getEncoded(), g.getAffineXCoord().getEncoded(),
                g.getAffineYCoord().getEncoded(), q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()}) {
            digest.update(part, 0, part.length);
        }
        byte[] z = new byte[digest.getDigestSize()];
        digest.doFinal(z, 0);
        return z;
    }
}
