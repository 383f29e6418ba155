/*
 * Exercises sealing and seal verification on a PDF view under Robolectric with native graphics.
 * Tests build PDFs and certificates, seal through CFCAPDFViewWithSign, reopen the output in a
 * fresh view and check each VerifySignatureResult. showing, verified and freeSeal wrap the shared
 * steps: a view has settled its rendering before seal or verify is called, and verification
 * answers through a listener that verified waits for by running the main looper. Other tests call
 * the library directly for certificate parsing, the PFX signing helper, time-stamp requests and
 * tokens, and sign-time formatting.
 */
package com.lorvatix.mobile.pdfreader

import android.graphics.Rect
import android.os.Parcel
import com.lorvatix.mobile.pdfreader.exception.CFCAPDFException
import com.lorvatix.mobile.pdfreader.signature.CERT_TYPE
import com.lorvatix.mobile.pdfreader.signature.KEY_USAGE
import com.lorvatix.mobile.pdfreader.signature.OnVerifySignatureListener
import com.lorvatix.mobile.pdfreader.signature.SealParameter
import com.lorvatix.mobile.pdfreader.signature.SignatureFunction
import com.lorvatix.mobile.pdfreader.signature.SignatureHandle
import com.lorvatix.mobile.pdfreader.signature.SignatureHelper
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult
import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl
import com.lorvatix.mobile.pdfreader.timestamp.CFCATimestamp
import com.lorvatix.mobile.pdfreader.util.Result
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.crypto.digests.SM3Digest
import org.bouncycastle.jce.interfaces.ECPublicKey
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampToken
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfSealTest {

    /**
     * Both are issued anew for each test instance; alice is issued under root, and root.base64 is
     * what the tests pass as an accepted root.
     */
    private val root = issue("Test Root", rsaKeys(), ca = true)
    private val alice = issue("Alice", rsaKeys(), root)

    /** A sign view in its own activity, showing [file]. */
    private fun showing(file: File): CFCAPDFViewWithSign {
        // Each call makes its own activity, so a later view does not replace an earlier one.
        val activity = pdfActivity()
        val view = CFCAPDFViewWithSign(activity)
        activity.setContentView(view)
        // Loading runs in the background; settleRendered waits for pages and an idle render queue
        // so pixel reads and view coordinates reflect the laid-out document.
        CFCAPDFView.fromFile(file).enableSwipe(true).load(view)
        settleRendered(view)
        return view
    }

    private fun verifyAll(view: CFCAPDFViewWithSign, trusted: List<String>, distrusted: List<String> = emptyList()) =
        verified { view.verifyAllSeal(trusted, distrusted, it) }

    private fun verified(start: (OnVerifySignatureListener) -> Unit):
            List<VerifySignatureResult> {
        // heard stays null until the listener fires; settle runs the main looper until then,
        // failing with "timed out" after 30 s.
        var heard: Result<ArrayList<VerifySignatureResult>>? = null
        start { heard = it }
        settle { heard != null }
        // Only a successful Result is accepted before its list is returned.
        assertTrue(heard!!.isSuccess)
        return heard!!.result
    }

    /**
     * Always signs in the free zone with RSA and SHA-256, from the file the view shows; rect is in
     * view pixels, reason may be null, and the result is seal's status code, 0 on success here.
     */
    private fun freeSeal(view: CFCAPDFViewWithSign, dest: File, rect: Rect, function: SignatureFunction,
                         reason: String? = null): Long =
        view.seal(SealParameter.Builder().setSrcFile(view.pdfFilePath).setDestFile(dest.path)
            .setFreeZone(SealParameter.IN_FREE_ZONE).setSignType(SealParameter.RSA_WITH_SHA256)
            .setSealRect(rect).setSealImage(sealPng()).setReason(reason).setSignHandle(function).create(view))

    @Test
    fun aSealVerifiesWithItsRootOnlyAndNotOnceASignedByteChanges() {
        val dest = File.createTempFile("sealed", ".pdf")
        val view = showing(makePdf(pages = 2))
        // The seal sits at x 100..200, y 120..180 in view pixels, so its image is checked below at
        // the centre, 150, 150.
        assertEquals(0L, freeSeal(view, dest, Rect(100, 120, 200, 180), pfxSigner(pfx(alice, "pw"), "pw")))

        val sealed = showing(dest)
        // The seal image shows at the seal's place.
        assertColour(SEAL_COLOUR, draw(sealed).getPixel(150, 150), 12)
        // single() also asserts that exactly one seal was found.
        val result = verifyAll(sealed, listOf(root.base64)).single()
        assertEquals(VerifySignatureResult.SEAL_STATE_VALID, result.sealState)
        assertTrue(result.isSignatureValid && result.isCertificateValid && result.isTimeValidate)
        assertEquals(listOf("我同意", "中国", "CFCA"), listOf(result.reason, result.location, result.autherContact))
        assertEquals("Alice", result.certificate.subjectCN)
        // Year/month/day, 24-hour time and a +00'00' offset: the seal is dated in UTC.
        assertTrue(result.signTime, result.signTime.matches(Regex("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\+00'00'")))
        assertTrue(CMSSignedData(result.signatureContent).signerInfos.size() == 1)
        // No time stamp was requested, so tsInfo is null.
        assertNull(result.tsInfo)

        // With no roots listed the signature still checks, but the chain ends at root, giving the
        // partial-chain error.
        val unknownRoot = verifyAll(sealed, emptyList()).single()
        assertTrue(unknownRoot.isSignatureValid)
        assertEquals(VerifySignatureResult.ERROR_CERT_PARTIAL_CHAIN, unknownRoot.verifyCertificateChainError)
        assertEquals(VerifySignatureResult.SEAL_STATE_ABNORMAL_CERT_CHAIN, unknownRoot.sealState)
        // Listing root as both accepted and distrusted gives the revocation state, so the
        // distrusted list wins.
        val distrusted = verifyAll(sealed, listOf(root.base64), listOf(root.base64)).single()
        assertEquals(VerifySignatureResult.SEAL_STATE_ABNORMAL_CERT_REVOCATION, distrusted.sealState)

        // Byte 10 lies in the header's comment line, inside the signed range.
        val bytes = dest.readBytes()
        // Flipping the lowest bit of one signed byte is enough to make the seal invalid.
        bytes[10] = (bytes[10].toInt() xor 1).toByte()
        val tampered = File.createTempFile("tampered", ".pdf").apply { writeBytes(bytes) }
        assertEquals(VerifySignatureResult.SEAL_STATE_INVALID, verifyAll(showing(tampered), listOf(root.base64)).single().sealState)
    }

    @Test
    fun aSealAcrossTwoPagesPutsOneWidgetOnEach() {
        val dest = File.createTempFile("sealed", ".pdf")
        val view = showing(makePdf(pages = 2))
        // Scrolled by 300, page 1 starts at about 181 in the view.
        drag(view, 160f to 380f, 160f to 260f, 160f to 140f, 160f to 80f, holdMs = 300)
        settleRendered(view)
        // Rect y 150..220 straddles page 1's top at about 181, so part of the seal lies on each
        // page.
        assertEquals(0L, freeSeal(view, dest, Rect(100, 150, 200, 220), pfxSigner(pfx(alice, "pw"), "pw")))

        Loader.loadPDF(dest).use { doc ->
            val field = doc.signatureFields.single()
            // One signature field, with two widget annotations.
            assertEquals(2, field.widgets.size)
            for (page in 0..1) {
                // Each page holds exactly one of the field's widgets, matched by their COS
                // objects.
                assertEquals(1, doc.getPage(page).annotations.count { it.cosObject in field.widgets.map { w -> w.cosObject } })
            }
        }
        assertTrue(verifyAll(showing(dest), listOf(root.base64)).single().isSignatureValid)
    }

    @Test
    fun fixedZoneSm2SealWithATimestampIsTheOneVerifiedAtItsPoint() {
        // An SM2 chain for Bob and a separate RSA root for the time-stamp authority; the token's
        // certificate checks only when tsaRoot is listed.
        val sm2Root = issue("SM2 Root", sm2Keys(), ca = true)
        val bob = issue("Bob", sm2Keys(), sm2Root)
        val tsaRoot = issue("TSA Root", rsaKeys(), ca = true)
        val tsa = Tsa(tsaRoot)
        // Page 0 reserves a signature field at x 20..100, y 100..160.
        val src = makePdf(pages = 1) { doc ->
            val form = PDAcroForm(doc)
            doc.documentCatalog.acroForm = form
            val field = PDSignatureField(form)
            // PDRectangle takes lower-left x, y, width and height: y 140..200 from the bottom of
            // the 300-point page, which is 100..160 from the top, where the point 60, 130 used
            // below falls.
            field.widgets[0].rectangle = PDRectangle(20f, 140f, 80f, 60f)
            field.widgets[0].page = doc.getPage(0)
            doc.getPage(0).annotations.add(field.widgets[0])
            form.fields.add(field)
        }
        val timestamp = CFCATimestamp.getInstance()
        // stamped signs with Bob's PFX, takes the raw signature out of the PKCS#7, asks the TSA
        // for a token over its hash and puts the token back, so the stamp covers the signature
        // value; algorithm 2 is SHA-256, as the request test below shows.
        val stamped = pfxSigner(pfx(bob, "pw"), "pw") { pkcs7 ->
            val value = SignatureHelper.parsePKCS1FromPKCS7(pkcs7)
            val request = timestamp.generateTimestampReqByHash(2, digest("SHA-256", value))
            timestamp.updateTimestamp(pkcs7, tsa.respond(request))
        }
        val fixed = File.createTempFile("fixed", ".pdf")
        val view = showing(src)
        // Fixed zone takes no rect: the seal goes into the field reserved on page 0, and the SM2
        // certificate is passed alongside the signing handle.
        assertEquals(0L, view.seal(SealParameter.Builder().setSrcFile(src.path).setDestFile(fixed.path)
            .setFreeZone(SealParameter.IN_FIXED_ZONE).setSignType(SealParameter.SM2_WITH_SM3)
            .setSm2Certificate(bob.der).setSealImage(sealPng()).setSignHandle(stamped).setReason("first").create(view)))
        // No unsigned field is left for a second fixed-zone seal; the failed copy is removed.
        val none = File.createTempFile("none", ".pdf").apply { delete() }
        val fixedView = showing(fixed)
        // seal fails because the only field is now signed; none was deleted beforehand, so its
        // absence afterwards shows the failed output was removed.
        assertTrue(0L != fixedView.seal(SealParameter.Builder().setSrcFile(fixed.path).setDestFile(none.path)
            .setFreeZone(SealParameter.IN_FIXED_ZONE).setSignType(SealParameter.RSA_WITH_SHA256)
            .setSealImage(sealPng()).setSignHandle(pfxSigner(pfx(alice, "pw"), "pw")).create(fixedView)))
        assertFalse(none.exists())

        val both = File.createTempFile("both", ".pdf")
        // Free-zone sealing still works on a file whose fixed field is signed, and verifyAll
        // reports the seals in signing order.
        assertEquals(0L, freeSeal(fixedView, both, Rect(100, 300, 200, 360), pfxSigner(pfx(alice, "pw"), "pw"), "second"))
        val sealed = showing(both)
        val trusted = listOf(root.base64, sm2Root.base64, tsaRoot.base64)
        assertEquals(listOf("first", "second"), verifyAll(sealed, trusted).map { it.reason })

        // The page point is mapped to view coordinates to select the first seal; 150, 330 is the
        // centre of the second seal's rect, 100..200 by 300..360.
        val fieldPoint = sealed.toViewPoint(0, 60f, 130f, false)
        val first = verified { sealed.verifySeal(fieldPoint.x, fieldPoint.y, trusted, emptyList(), it) }.single()
        assertEquals("first", first.reason)
        assertEquals(VerifySignatureResult.SEAL_STATE_VALID, first.sealState)
        assertEquals(CERT_TYPE.SM2, first.certificate.cert)
        assertTrue(first.tsInfo.isTsOk)
        assertEquals("Test TSA", first.tsInfo.tsCn)
        // The stamp time must lie within ten minutes of now.
        assertTrue(Math.abs(first.tsInfo.tsTime - System.currentTimeMillis()) < 600_000)
        assertEquals("second", verified { sealed.verifySeal(150f, 330f, trusted, emptyList(), it) }.single().reason)
        // Without the TSA's root the time stamp's certificate is not trusted.
        val noTsaRoot = verified { sealed.verifySeal(fieldPoint.x, fieldPoint.y, trusted.take(2), emptyList(), it) }.single()
        // take(2) drops tsaRoot: the token's certificate fails while its signature and hash still
        // check.
        assertFalse(noTsaRoot.tsInfo.isTsCertificateValid)
        assertTrue(noTsaRoot.tsInfo.isTsSignatureValid && noTsaRoot.tsInfo.isTsHashValid)
    }

    @Test
    fun certificatesAreParsedIntoTheirFields() {
        // Serial 0x1234AB reads back as upper-case hex with no prefix.
        val issued = issue("Alice", rsaKeys(), root, serial = 0x1234AB)
        val rsa = CFCACertificateImpl(issued.der)
        assertEquals("1234AB", rsa.serialNumber)
        // DNs come back as C, O, CN, comma-separated without spaces.
        assertEquals("C=CN,O=Test,CN=Test Root", rsa.issuerDN)
        assertEquals("C=CN,O=Test,CN=Alice", rsa.subjectDN)
        assertEquals("Alice", rsa.subjectCN)
        assertEquals(issued.certificate.notBefore, rsa.notBefore)
        assertEquals(issued.certificate.notAfter, rsa.notAfter)
        // The type follows the key size: rsaKeys() gives RSA2048 and rsaKeys(1024) below gives
        // RSA1024.
        assertEquals(CERT_TYPE.RSA2048, rsa.cert)
        assertEquals(KEY_USAGE.USAGE_SIGN, rsa.keyUsage)
        // An RSA certificate carries no Z value.
        assertNull(rsa.getzValue())
        assertEquals(CERT_TYPE.RSA1024, CFCACertificateImpl(issue("Old", rsaKeys(1024), root).der).cert)

        val keys = sm2Keys()
        // Digital signature plus key encipherment map to USAGE_SIGN_AND_ENCRYPT, where Alice's
        // certificate gave USAGE_SIGN.
        val sm2 = issue("Bob", keys, usage = KeyUsage.digitalSignature or KeyUsage.keyEncipherment)
        // create parses the SM2 certificate and derives its Z value; here it succeeds with only
        // file names given.
        val parsed = SealParameter.Builder().setSm2Certificate(sm2.der)
            .setSrcFile("a.pdf").setDestFile("b.pdf").setFreeZone(SealParameter.IN_FIXED_ZONE)
            .setSignType(SealParameter.SM2_WITH_SM3).create(CFCAPDFView(pdfActivity()))
        assertEquals(CERT_TYPE.SM2, parsed.sm2Certificate.cert)
        assertEquals(KEY_USAGE.USAGE_SIGN_AND_ENCRYPT, parsed.sm2Certificate.keyUsage)
        // The Z value equals expectedZ's SM3 hash of Bob's public point.
        assertArrayEquals(expectedZ(keys.public as ECPublicKey), parsed.sm2ZValue)
        // Through a parcel, as an intent passes it, the certificate keeps its Z value.
        val parcel = Parcel.obtain()
        (parsed.sm2Certificate as CFCACertificateImpl).writeToParcel(parcel, 0)
        // The parcel is rewound to 0 before reading back what was just written.
        parcel.setDataPosition(0)
        assertArrayEquals(parsed.sm2ZValue, CFCACertificateImpl.CREATOR.createFromParcel(parcel).getzValue())

        // Three bytes that are no certificate make the constructor throw.
        assertThrows(RuntimeException::class.java) { CFCACertificateImpl(byteArrayOf(1, 2, 3)) }
    }

    @Test
    fun signTimesInEveryZoneAreKeptAndCheckedAgainstTheCertificate() {
        // Alice's certificate is valid from yesterday: a seal dated 2020 is out of its validity.
        assertEquals(listOf("2020/01/01 12:00:00 -05'00'", "2020/01/01 12:00:00 +00'00'"),
            listOf("D:20200101120000-05'00'", "D:20200101120000Z").map { result(it, alice.der).signTime })
        // Offsets are kept as written and Z shows as +00'00'; a 2020 date falls outside Alice's
        // validity.
        assertEquals(VerifySignatureResult.SEAL_STATE_ABNORMAL_TIME_OUT_OF_INVALIDITY,
            result("D:20200101120000-05'00'", alice.der).sealState)
        // Without a certificate that parses, the sign time cannot be checked against its validity.
        assertEquals(VerifySignatureResult.SEAL_STATE_VALID, result("D:20200101120000+08'00'", byteArrayOf(1, 2, 3)).sealState)
    }

    /** A result as the verifier fills it: signature and chain valid, with [signTime] and [certificate]. */
    private fun result(signTime: String, certificate: ByteArray) = VerifySignatureResult().apply {
        // A sign validity of 1 counts as a valid signature, as the VALID state in the test above
        // shows.
        ReflectionHelpers.callInstanceMethod<Any>(this, "setSignValidate", ClassParameter.from(Int::class.javaPrimitiveType, 1))
        // The sign time goes in as the raw bytes of the PDF date string and the certificate as
        // DER; the result formats and checks them when read.
        for ((setter, value) in listOf("setSignTime" to signTime.toByteArray(), "setCertificate" to certificate)) {
            ReflectionHelpers.callInstanceMethod<Any>(this, setter, ClassParameter.from(ByteArray::class.java, value))
        }
    }

    @Test
    fun aSignerThatDoesNotAnswerInTimeGivesNoSignature() {
        var calls = 0
        // Only the first call answers through callback; startSign returns what the callback gave,
        // not the lambda's null.
        val handle = SignatureHandle { _, _, callback -> if (calls++ == 0) callback.onResult(byteArrayOf(1)); null }
        assertArrayEquals(byteArrayOf(1), handle.startSign(byteArrayOf(1), 2))
        // The second signer never answers: after the timeout of 60 s the first signature is not handed back.
        assertNull(handle.startSign(byteArrayOf(2), 2))
    }

    /** GM/T 0003's Z for the default id 1234567812345678. */
    private fun expectedZ(key: ECPublicKey): ByteArray {
        // Z is SM3 over the ID's bit length in two bytes (16 bytes × 8 = 128, so 0 and 128), the
        // ID, curve a and b, the base point and the public point, each coordinate 32 bytes.
        val curve = GMNamedCurves.getByName("sm2p256v1")
        val sm3 = SM3Digest()
        val parts = listOf(
            byteArrayOf(0, 128.toByte()), "1234567812345678".toByteArray(), curve.curve.a.encoded, curve.curve.b.encoded,
            curve.g.affineXCoord.encoded, curve.g.affineYCoord.encoded,
            key.q.normalize().affineXCoord.encoded, key.q.normalize().affineYCoord.encoded
        )
        parts.forEach { sm3.update(it, 0, it.size) }
        // An SM3 digest is 32 bytes.
        return ByteArray(32).also { sm3.doFinal(it, 0) }
    }

    @Test
    fun thePfxHelperSignsAHashThatVerifies() {
        val data = "data to sign".toByteArray()
        val rsaPfx = pfx(alice, "secret")
        // The helper signs a hash computed here; 2 selects SHA-256, as digestAlgOID shows, and 3
        // is used with SM3 for the SM2 key below.
        val pkcs7 = SignatureHelper.signHashPKCS7WithPFX(rsaPfx.path, "secret", digest("SHA-256", data), 2)
        // The CMS is rebuilt with the original data as its content so verify can check the message
        // digest.
        val signed = CMSSignedData(CMSProcessableByteArray(data), pkcs7)
        val signer = signed.signerInfos.signers.single()
        assertTrue(signer.verify(JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(alice.certificate)))
        assertEquals(NISTObjectIdentifiers.id_sha256.id, signer.digestAlgOID)
        // parsePKCS1FromPKCS7 returns exactly the signer's raw signature bytes.
        assertArrayEquals(signer.signature, SignatureHelper.parsePKCS1FromPKCS7(pkcs7))
        // A wrong password gives null rather than an exception.
        assertNull(SignatureHelper.signHashPKCS7WithPFX(rsaPfx.path, "wrong", digest("SHA-256", data), 2))

        val bob = issue("Bob", sm2Keys(), issue("SM2 Root", sm2Keys(), ca = true))
        val sm2Pfx = pfx(bob, "secret")
        assertEquals("Bob", SignatureHelper.sm2PublicCertificate(sm2Pfx.path).subjectCN)
        val sm2Signed = CMSSignedData(CMSProcessableByteArray(data),
            SignatureHelper.signHashPKCS7WithPFX(sm2Pfx.path, "secret", digest("SM3", data), 3))
        assertTrue(sm2Signed.signerInfos.signers.single()
            .verify(JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(bob.certificate)))
        // An RSA PFX has no SM2 certificate, so sm2PublicCertificate throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { SignatureHelper.sm2PublicCertificate(rsaPfx.path) }
    }

    @Test
    fun timestampRequestsParseAndTokensGoIntoPkcs7() {
        val timestamp = CFCATimestamp.getInstance()
        val data = "data to stamp".toByteArray()
        // generateTimestampReq hashes the data itself; the request asks for the TSA's certificate
        // and carries a nonce.
        val request = TimeStampRequest(timestamp.generateTimestampReq(2, data))
        assertEquals(NISTObjectIdentifiers.id_sha256, request.messageImprintAlgOID)
        assertArrayEquals(digest("SHA-256", data), request.messageImprintDigest)
        assertTrue(request.certReq)
        assertTrue(request.nonce != null)

        // A bare RSA signature of data, put into a PKCS#7 with data and a TSA's token over it.
        val signature = Signature.getInstance("SHA256withRSA", BC).run {
            initSign(alice.keys.private); update(data); sign()
        }
        val tsa = Tsa(root)
        val tokenRequest = timestamp.generateTimestampReqByHash(2, digest("SHA-256", signature))
        // The PKCS#7 is built from the bare signature, certificate, token and data; with these
        // arguments the data is carried inside, as signedContent shows.
        val pkcs7 = CMSSignedData(timestamp.encodeP7WithTimestamp(signature, alice.der, tsa.respond(tokenRequest), data, true, 2))
        assertArrayEquals(data, pkcs7.signedContent.content as ByteArray)
        val signer = pkcs7.signerInfos.signers.single()
        assertTrue(signer.verify(JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(alice.certificate)))
        // The token sits in the signer's unsigned attributes under id_aa_signatureTimeStampToken.
        val token = TimeStampToken(CMSSignedData(
            signer.unsignedAttributes[PKCSObjectIdentifiers.id_aa_signatureTimeStampToken].attrValues.getObjectAt(0)
                .toASN1Primitive().encoded))
        // The token covers the signature's hash, not the data's.
        assertArrayEquals(digest("SHA-256", signature), token.timeStampInfo.messageImprintDigest)
        // An empty DER SEQUENCE is no time-stamp response, so updateTimestamp throws
        // CFCAPDFException.
        assertThrows(CFCAPDFException::class.java) {
            timestamp.updateTimestamp(pkcs7.encoded, byteArrayOf(0x30, 0))
        }
    }
}
