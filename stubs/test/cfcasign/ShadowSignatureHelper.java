// Part of the stand-in for the native library cfcaSign: a Robolectric shadow of
// com.lorvatix.mobile.pdfreader.signature.SignatureHelper whose natives read PKCS#12 (PFX) files and
// make and take apart PKCS#7 signatures with BouncyCastle.
package cfcasign;

import com.lorvatix.mobile.pdfreader.signature.SignatureHelper;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SignatureHelper.class, isInAndroidSdk = false)
public class ShadowSignatureHelper {

    /**
     * The DER of the SM2 certificate that the PFX holds unencrypted (there is no password to
     * read more), or null.
     */
    @Implementation
    protected static byte[] getSM2PublicCertificate(String pfxPath) {
        try {
            for (X509CertificateHolder certificate : Pki.readPfx(pfxPath, null).certificates) {
                AlgorithmIdentifier key = certificate.getSubjectPublicKeyInfo().getAlgorithm();
                if (key.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)
                        && GMObjectIdentifiers.sm2p256v1.equals(key.getParameters())) {
                    return certificate.getEncoded();
                }
            }
        } catch (Exception e) {
            // unreadable file: no certificate
        }
        return null;
    }

    /**
     * A detached PKCS#7 over hash (1 SHA-1, 2 SHA-256, 3 SM3), signed with the PFX's key and
     * carrying its certificate; null when the file, the password or the hash type is wrong.
     */
    @Implementation
    protected static byte[] signHashPKCS7WithPFX(String pfxPath, String password, byte[] hash, int hashType) {
        try {
            Pki.Pfx pfx = Pki.readPfx(pfxPath, password);
            if (pfx.key == null || pfx.keyCertificate() == null) {
                return null;
            }
            return Pki.signHash(hash, hashType, pfx.key, pfx.keyCertificate());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The signature value of the PKCS#7's first signer (for RSA the PKCS#1 block), or null.
     */
    @Implementation
    protected static byte[] parsePKCS1FromPKCS7(byte[] pkcs7) {
        try {
            return new CMSSignedData(pkcs7).getSignerInfos().getSigners().iterator().next().getSignature();
        } catch (Exception e) {
            return null;
        }
    }
}
