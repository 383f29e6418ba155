/*
 * Builds a small test PKI with Bouncy Castle: RSA and SM2 key pairs, certificates, PKCS#12 files,
 * a SignatureFunction that signs with such a file, a time-stamping authority and a one-colour seal
 * image. issue is the centre of it. Called without an issuer it makes a self-signed certificate,
 * and passing the returned Issued as the issuer of the next call builds a chain, each certificate
 * signed by its issuer's private key. pfx and pfxSigner carry an Issued and its password onward,
 * and Tsa issues its own certificate under a given root.
 */
package com.lorvatix.mobile.pdfreader

import android.graphics.Bitmap
import com.lorvatix.mobile.pdfreader.signature.SignatureFunction
import com.lorvatix.mobile.pdfreader.signature.SignatureHelper
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.ExtendedKeyUsage
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyPurposeId
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder
import org.bouncycastle.tsp.TSPAlgorithms
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampResponseGenerator
import org.bouncycastle.tsp.TimeStampTokenGenerator
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.nio.file.Files
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.Date

val BC = BouncyCastleProvider()

fun rsaKeys(bits: Int = 2048): KeyPair =
    KeyPairGenerator.getInstance("RSA", BC).apply { initialize(bits) }.generateKeyPair()

/**
 * sm2p256v1 is Bouncy Castle's name for the SM2 curve; these keys report the algorithm EC, which
 * issue treats as SM2.
 */
fun sm2Keys(): KeyPair =
    KeyPairGenerator.getInstance("EC", BC).apply { initialize(ECGenParameterSpec("sm2p256v1")) }.generateKeyPair()

fun digest(algorithm: String, data: ByteArray): ByteArray = MessageDigest.getInstance(algorithm, BC).digest(data)

/** A key pair and its certificate. */
class Issued(val keys: KeyPair, val certificate: X509CertificateHolder) {
    val der: ByteArray get() = certificate.encoded
    val base64: String get() = Base64.getEncoder().encodeToString(der)
}

/**
 * A certificate for [keys] named C=CN,O=Test,CN=[cn], signed by [issuer] (by itself without one),
 * valid from a day ago for a year.
 */
fun issue(
    cn: String, keys: KeyPair, issuer: Issued? = null, ca: Boolean = false,
    usage: Int = KeyUsage.digitalSignature or KeyUsage.nonRepudiation,
    purpose: KeyPurposeId? = null, serial: Long = System.nanoTime()
): Issued {
    val name = X500Name("C=CN,O=Test,CN=$cn")
    // Milliseconds are cut to whole seconds, the precision certificate times hold: 1234567 ms
    // becomes 1234000, so the dates read back equal to what was set.
    val now = System.currentTimeMillis() / 1000 * 1000
    // The issuer name is the issuer's subject, or the certificate's own name when it signs itself;
    // 365 * 86_400_000L is computed as a Long, 31,536,000,000 ms, which would overflow an Int.
    val builder = JcaX509v3CertificateBuilder(
        issuer?.certificate?.subject ?: name, BigInteger.valueOf(serial),
        Date(now - 86_400_000L), Date(now + 365 * 86_400_000L), name, keys.public
    )
    builder.addExtension(Extension.basicConstraints, true, BasicConstraints(ca))
    // A CA gets keyCertSign and cRLSign, and usage is ignored for it.
    builder.addExtension(Extension.keyUsage, true, KeyUsage(if (ca) KeyUsage.keyCertSign or KeyUsage.cRLSign else usage))
    // An extended key usage is added only when purpose is given, as Tsa does with time stamping.
    if (purpose != null) builder.addExtension(Extension.extendedKeyUsage, true, ExtendedKeyUsage(purpose))
    val signingKey = (issuer?.keys ?: keys).private
    // The algorithm follows the signing key, not the subject's: an SM2 certificate under an RSA
    // root is signed SHA256withRSA, and any key that isn't RSA is taken as SM2.
    val algorithm = if (signingKey.algorithm == "RSA") "SHA256withRSA" else "SM3withSM2"
    return Issued(keys, builder.build(JcaContentSignerBuilder(algorithm).setProvider(BC).build(signingKey)))
}

/**
 * A PKCS#12 file: the certificate stored unencrypted, the key shrouded with [password], both with
 * the same local key id.
 */
fun pfx(subject: Issued, password: String): File {
    // The local key id is the SHA-1 of the public key's encoding; the same value on both bags lets
    // a reader pair the key with its certificate.
    val keyId = DEROctetString(digest("SHA-1", subject.keys.public.encoded))
    val encryptor = JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC)
        .build(password.toCharArray())
    // The key bag is encrypted with AES-256-CBC derived from the password, and the whole file gets
    // a SHA-256 MAC keyed with the same password.
    val pfx = PKCS12PfxPduBuilder()
        .addData(PKCS12SafeBagBuilder(subject.certificate)
            .addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId).build())
        .addData(JcaPKCS12SafeBagBuilder(subject.keys.private, encryptor)
            .addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId).build())
        .build(JcePKCS12MacCalculatorBuilder(NISTObjectIdentifiers.id_sha256).setProvider(BC), password.toCharArray())
    return Files.createTempFile("key", ".pfx").toFile().apply { writeBytes(pfx.encoded) }
}

/** A SignatureFunction that signs with the PFX's key through the PFX helper, then [after] the PKCS#7. */
fun pfxSigner(pfx: File, password: String, after: (ByteArray) -> ByteArray = { it }) =
    SignatureFunction { digest, hashType, callback ->
        val pkcs7 = SignatureHelper.signHashPKCS7WithPFX(pfx.path, password, digest, hashType)
        // A null PKCS#7 is reported through onError; otherwise after may change the bytes before
        // onResult, and by default leaves them unchanged. The lambda itself gives back null, since
        // the outcome goes through the callback.
        if (pkcs7 == null) callback.onError(IllegalStateException("not signed")) else callback.onResult(after(pkcs7))
        null
    }

/** A time-stamping authority with its own certificate, issued by [root]. */
class Tsa(root: Issued) {
    val issued = issue("Test TSA", rsaKeys(), root, purpose = KeyPurposeId.id_kp_timeStamping)

    fun respond(request: ByteArray): ByteArray {
        // Tokens are signed SHA256withRSA with the TSA's key, the certificate ID inside them uses
        // SHA-1, and the policy is the fixed OID given.
        val generator = TimeStampTokenGenerator(
            JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC)
                .build("SHA256withRSA", issued.keys.private, JcaX509CertificateConverter().getCertificate(issued.certificate)),
            JcaDigestCalculatorProviderBuilder().build().get(AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
            ASN1ObjectIdentifier("1.2.3.4.1")
        )
        // The TSA certificate goes into each token so that a verifier can find the signer.
        generator.addCertificates(JcaCertStore(listOf(issued.certificate)))
        // Any algorithm in TSPAlgorithms.ALLOWED is accepted; every response has serial number 1
        // and the current time.
        return TimeStampResponseGenerator(generator, TSPAlgorithms.ALLOWED)
            .generate(TimeStampRequest(request), BigInteger.ONE, Date()).encoded
    }
}

const val SEAL_COLOUR = 0xFFCC1100.toInt()

/** A PNG seal image in one colour. */
fun sealPng(): ByteArray {
    val image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(SEAL_COLOUR) }
    return ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}
