// Part of the stand-in for the native library cfcaSign: the cryptography its shadows share, handed
// on to BouncyCastle (bcprov, bcpkix): digests by the library's hash types, detached PKCS#7 over a
// given hash, certificate chains checked against Base64 DER root lists, and PKCS#12 files.
package cfcasign;

import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.util.Store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

final class Pki {

    static final Provider BC = new BouncyCastleProvider();

    private Pki() {
    }

    /** Hash types: 1 SHA-1 (RSA), 2 SHA-256 (RSA), 3 SM3 (SM2). */
    static String digestName(int hashType) {
        switch (hashType) {
            case 1:
                return "SHA-1";
            case 2:
                return "SHA-256";
            case 3:
                return "SM3";
            default:
                throw new IllegalArgumentException("hash type " + hashType);
        }
    }

    static ASN1ObjectIdentifier digestOid(int hashType) {
        return hashType == 1 ? OIWObjectIdentifiers.idSHA1
                : hashType == 2 ? NISTObjectIdentifiers.id_sha256 : GMObjectIdentifiers.sm3;
    }

    static String signatureName(int hashType) {
        return hashType == 1 ? "SHA1withRSA" : hashType == 2 ? "SHA256withRSA" : "SM3withSM2";
    }

    static byte[] digest(int hashType, InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestName(hashType), BC);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] digest(int hashType, byte[] data) {
        try {
            return MessageDigest.getInstance(digestName(hashType), BC).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A detached PKCS#7 SignedData whose signed attributes carry hash as the message digest,
     * signed with key, carrying certificate.
     */
    static byte[] signHash(byte[] hash, int hashType, PrivateKey key, X509CertificateHolder certificate)
            throws Exception {
        DigestCalculatorProvider givenHash = algorithm -> new DigestCalculator() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            @Override
            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }

            @Override
            public byte[] getDigest() {
                return hash.clone();
            }
        };
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(givenHash)
                .build(new JcaContentSignerBuilder(signatureName(hashType)).setProvider(BC).build(key), certificate));
        generator.addCertificate(certificate);
        return generator.generate(new CMSProcessableByteArray(new byte[0]), false).getEncoded("DER");
    }

    static boolean verifies(SignerInformation signer, X509CertificateHolder certificate) {
        try {
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 0 when the certificate's chain, through the certificates in pool, ends at one of the
     * trusted roots; the revocation error when it ends at a distrusted one, the key usage error
     * for a certificate that may not sign, else the error of an unknown root. Roots are Base64
     * DER; one that does not decode is passed over.
     */
    static int chainError(X509CertificateHolder certificate, Store<X509CertificateHolder> pool,
                          List<String> trusted, List<String> distrusted) {
        KeyUsage usage = KeyUsage.fromExtensions(certificate.getExtensions());
        if (usage != null && !usage.hasUsages(KeyUsage.digitalSignature) && !usage.hasUsages(KeyUsage.nonRepudiation)) {
            return VerifySignatureResult.ERROR_INVALID_KEY_USAGE;
        }
        List<X509CertificateHolder> good = decode(trusted);
        List<X509CertificateHolder> bad = decode(distrusted);
        X509CertificateHolder current = certificate;
        for (int depth = 0; current != null && depth < 10; depth++) {
            if (issuedByOneOf(current, bad)) {
                return VerifySignatureResult.ERROR_CERT_OFFLINE_REVOCATION;
            }
            if (issuedByOneOf(current, good)) {
                return 0;
            }
            X509CertificateHolder next = null;
            for (X509CertificateHolder candidate : pool.getMatches(null)) {
                if (!candidate.equals(current) && isCa(candidate) && issuedBy(current, candidate)) {
                    next = candidate;
                }
            }
            current = next;
        }
        return VerifySignatureResult.ERROR_CERT_PARTIAL_CHAIN;
    }

    private static boolean isCa(X509CertificateHolder certificate) {
        BasicConstraints constraints = BasicConstraints.fromExtensions(certificate.getExtensions());
        return constraints != null && constraints.isCA();
    }

    private static boolean issuedByOneOf(X509CertificateHolder certificate, List<X509CertificateHolder> issuers) {
        for (X509CertificateHolder issuer : issuers) {
            if (certificate.equals(issuer) || issuedBy(certificate, issuer)) {
                return true;
            }
        }
        return false;
    }

    private static boolean issuedBy(X509CertificateHolder certificate, X509CertificateHolder issuer) {
        try {
            return certificate.getIssuer().equals(issuer.getSubject()) && certificate.isSignatureValid(
                    new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer));
        } catch (Exception e) {
            return false;
        }
    }

    private static List<X509CertificateHolder> decode(Collection<String> base64Ders) {
        List<X509CertificateHolder> certificates = new ArrayList<>();
        if (base64Ders != null) {
            for (String der : base64Ders) {
                try {
                    certificates.add(new X509CertificateHolder(Base64.getMimeDecoder().decode(der)));
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    // not a certificate: passed over
                }
            }
        }
        return certificates;
    }

    /** The certificates and the private key of a PKCS#12 file. */
    static final class Pfx {
        final List<X509CertificateHolder> certificates = new ArrayList<>();
        PrivateKey key;
        byte[] keyId;

        /** The certificate of the key: readPfx puts it first. */
        X509CertificateHolder keyCertificate() {
            return certificates.isEmpty() ? null : certificates.get(0);
        }
    }

    /**
     * Reads a PKCS#12 file. Without a password only the parts stored unencrypted are read; with
     * one, encrypted parts and the shrouded key are decrypted too.
     */
    static Pfx readPfx(String path, String password) throws Exception {
        PKCS12PfxPdu pdu = new PKCS12PfxPdu(Files.readAllBytes(Paths.get(path)));
        InputDecryptorProvider decryptor = password == null ? null
                : new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password.toCharArray());
        Pfx pfx = new Pfx();
        List<byte[]> certificateIds = new ArrayList<>();
        for (ContentInfo info : pdu.getContentInfos()) {
            boolean encrypted = info.getContentType().equals(PKCSObjectIdentifiers.encryptedData);
            if (encrypted && decryptor == null) {
                continue;
            }
            PKCS12SafeBagFactory bags = encrypted ? new PKCS12SafeBagFactory(info, decryptor) : new PKCS12SafeBagFactory(info);
            for (PKCS12SafeBag bag : bags.getSafeBags()) {
                Object value = bag.getBagValue();
                if (value instanceof X509CertificateHolder) {
                    pfx.certificates.add((X509CertificateHolder) value);
                    certificateIds.add(localKeyId(bag));
                } else if (value instanceof PKCS8EncryptedPrivateKeyInfo && decryptor != null) {
                    pfx.key = keyOf(((PKCS8EncryptedPrivateKeyInfo) value).decryptPrivateKeyInfo(decryptor));
                    pfx.keyId = localKeyId(bag);
                } else if (value instanceof PrivateKeyInfo && decryptor != null) {
                    pfx.key = keyOf((PrivateKeyInfo) value);
                    pfx.keyId = localKeyId(bag);
                }
            }
        }
        // The key's certificate goes first.
        for (int i = 0; pfx.keyId != null && i < certificateIds.size(); i++) {
            if (Arrays.equals(pfx.keyId, certificateIds.get(i))) {
                pfx.certificates.add(0, pfx.certificates.remove(i));
                break;
            }
        }
        return pfx;
    }

    private static PrivateKey keyOf(PrivateKeyInfo info) throws IOException {
        return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
    }

    private static byte[] localKeyId(PKCS12SafeBag bag) {
        if (bag.getAttributes() != null) {
            for (Attribute attribute : bag.getAttributes()) {
                if (attribute.getAttrType().equals(PKCS12SafeBag.localKeyIdAttribute)) {
                    return ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
                }
            }
        }
        return null;
    }

    static X509CertificateHolder certificateOf(CMSSignedData cms, SignerInformation signer) {
        Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
        return matches.isEmpty() ? null : matches.iterator().next();
    }
}
