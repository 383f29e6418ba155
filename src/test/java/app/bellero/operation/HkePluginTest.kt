/*
 * Robolectric tests that drive HkePlugin over its method channel as the Dart side would: send
 * posts a call with callFromDart, and idle runs the main looper until the plugin's reply lands in
 * a one-slot holder. The authenticate helper sends a type-0 parseResponse first, so that later
 * operations find a token for the user. Biometric operations are answered through
 * ShadowBiometricPrompt between sending and idling. Plugin failures arrive as errorCode and
 * errorMessage maps inside a successful reply, never as channel errors. The device-id checks
 * recompute the expected hash in the test itself.
 */
package app.bellero.operation

import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
import android.os.Build
import android.os.Looper
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import cn.com.lorvatix.sdk.hke.HKENative
import cn.com.lorvatix.sdk.hke.util.Installation
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import standin.keystore.AndroidKeyStoreProvider
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

@RunWith(RobolectricTestRunner::class)
class HkePluginTest {
    /**
     * Built anew in setUp for each test, with the plugin already added, so no token or reply
     * carries over between tests.
     */
    private lateinit var engine: FlutterEngine

    @Before
    fun setUp() {
        // Registers the AndroidKeyStore provider first in every test, so that
        // KeyStore.getInstance("AndroidKeyStore") in seIdentifier can resolve.
        AndroidKeyStoreProvider.install()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        engine = FlutterEngine(activity, LinearLayout(activity))
        // Adding the plugin to the engine's registry is what lets callFromDart on its channel
        // reach it.
        engine.plugins.add(HkePlugin(activity))
    }

    // region jobs
    @Test
    fun generateRequestBuildsTheRequestOfEachOperationType() {
        // Without this authentication every row but type 0 would lack the tokenId and tokenLabel
        // that the expected maps take from the stored token.
        authenticate("alice")
        val token = mapOf("tokenId" to "alice", "tokenLabel" to "label-alice")
        val passwords = mapOf("password" to "pw", "clientRandom" to "cr")
        // Each row is operation type, extra arguments and the exact request map expected. Types 4
        // and 9 both build txcode 6005, and type 3 also carries an empty signedData and
        // serverRandom. Types 6 and 8 open a biometric prompt and are tested below.
        val table = listOf(
            Triple(0, mapOf("userId" to "alice"), mapOf("txcode" to 6001, "userId" to "alice")),
            Triple(1, emptyMap(), mapOf("txcode" to 6002) + token),
            Triple(2, emptyMap(), mapOf("txcode" to 6003) + token),
            Triple(3, passwords + ("userId" to "alice"), mapOf("txcode" to 6004) + token + passwords +
                mapOf("signedData" to "", "serverRandom" to "")),
            Triple(4, emptyMap(), mapOf("txcode" to 6005) + token),
            Triple(5, passwords, mapOf("txcode" to 6006) + token + passwords),
            Triple(7, emptyMap(), mapOf("txcode" to 6010) + token),
            Triple(9, emptyMap(), mapOf("txcode" to 6005) + token),
            Triple(10, passwords, mapOf("txcode" to 6008) + token + passwords),
            Triple(11, mapOf("oldPassword" to "o", "oldClientRandom" to "oc", "newPassword" to "n",
                "newClientRandom" to "nc"), mapOf("txcode" to 6007) + token + mapOf("oldPassword" to "o",
                "oldClientRandom" to "oc", "newPassword" to "n", "newClientRandom" to "nc")),
        )
        for ((type, args, expected) in table) {
            // The type is merged into the arguments, and the message names the row that failed.
            assertEquals("type $type", expected, request(args + ("type" to type)))
        }
    }

    @Test
    fun biometricActivationThenSigningSignTheServersDataWithTheNewKey() {
        authenticate("bob")
        // Uses send rather than call, because the reply stays empty until the prompt is answered.
        val activation = send(mapOf("type" to 6, "userId" to "bob", "operationPrompt" to "Enable"))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        val enrolled = map(data(idle(activation)))
        assertEquals(6009, enrolled["txcode"])
        assertEquals("bob", enrolled["tokenId"])
        // The enrolment returns its public key as Base64 X.509 EC bytes. Checking signedData
        // against "data-bob", the signData of bob's authentication response, shows that the new
        // key signed the server's data.
        val publicKey = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.decode(enrolled["publicKey"] as String, 0)))
        assertTrue(verifies(publicKey, "data-bob", enrolled["signedData"] as String))

        // Signing with type 8 reuses the enrolled key. Its request has txcode 6004, like the
        // password login of type 3, but with an empty password.
        val signing = send(mapOf("type" to 8, "userId" to "bob", "operationPrompt" to "Sign"))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        val signed = map(data(idle(signing)))
        assertEquals(6004, signed["txcode"])
        assertEquals("", signed["password"])
        assertTrue(verifies(publicKey, "data-bob", signed["signedData"] as String))
    }

    @Test
    fun parseResponseGivesTheAuthenticationInfoWithTheCertificatesAsAnArray() {
        val info = JSONObject(authenticate("carol"))
        assertEquals(2, info.getInt("pinState"))
        assertEquals("random-carol", info.getString("pinServerRandom"))
        // The response's noCertificateReasonCode comes back under the shorter name
        // noCertificateReason.
        assertEquals(7, info.getInt("noCertificateReason"))
        assertEquals(1, info.getInt("serverBiometryState"))
        assertTrue(info.getBoolean("canRenewCert"))
        // Of each certificate only its serialNumber is kept in certList.
        assertEquals("[\"SN-carol\"]", info.getJSONArray("certList").toString())

        // A later response without certificates keeps those of the authentication.
        val later = call("parseResponse", mapOf("userId" to "carol", "type" to 4,
            "response" to """{"txcode":6005,"code":0}"""))
        // The later type-4 response has no token or certificates, yet its data equals the
        // authentication info string exactly.
        assertEquals(info.toString(), data(later))
    }

    @Test
    fun deviceIdsHashTheInstallationIdOrTheBrandModelAndKeystoreKey() {
        val context = RuntimeEnvironment.getApplication()
        // DeviceIDType 0 hashes the installation id, while type 1 hashes brand, model and the
        // keystore key's Base64 joined in that order.
        assertEquals(deviceHash(Installation.id(context)), data(call("getDeviceId", mapOf("DeviceIDType" to 0))))
        assertEquals(deviceHash(Build.BRAND + Build.MODEL + seIdentifier()),
            data(call("getDeviceId", mapOf("DeviceIDType" to 1))))
    }

    @Test
    fun deviceInfoDescribesTheAppAndDevice() {
        // getDeviceInfo takes no arguments, so null is sent.
        val info = JSONObject(data(call("getDeviceInfo", null)) as String)
        assertEquals(Installation.id(RuntimeEnvironment.getApplication()), info.getString("installation"))
        assertEquals("com.lorvatix.mobile.cloudsign.cloudsign", info.getString("appPackageName"))
        assertEquals(34, info.getInt("appTargetSdk"))
        assertEquals(seIdentifier(), info.getString("seIdentifier"))
    }

    @Test
    fun isHarmonyOsAnswersFalseOffHarmony() {
        // The answer is the string "false", not a Boolean.
        assertEquals(mapOf("data" to "false"), call("isHarmonyOS", null))
    }

    @Test
    fun setPubKeyAnswersEmpty() {
        assertEquals(mapOf("data" to ""), call("setPubKey", mapOf("pubKey" to "a2V5")))
    }
    // endregion

    // region rules
    @Test
    fun aMissingArgumentIsNamed() {
        // The type is checked before any token is needed, since no user is authenticated yet.
        assertEquals(error(0x22701003, "缺失参数:type"), call("generateRequest", emptyMap<String, Any>()))
        authenticate("dave")
        // Type 10 needs both password and clientRandom. Only clientRandom is absent, and the
        // message names just that one.
        assertEquals(error(0x22701003, "缺失参数:clientRandom"),
            call("generateRequest", mapOf("type" to 10, "password" to "pw")))
        assertEquals(error(0x22701003, "缺失参数:pubKey"), call("setPubKey", emptyMap<String, Any>()))
    }

    @Test
    fun anUnknownTypeIsUnsupported() {
        // Type 12 lies past every type in the table above.
        assertEquals(error(0x22701002, "无法识别的操作类型"), call("generateRequest", mapOf("type" to 12)))
    }

    @Test
    fun anErrorResponseGivesItsCodeAndMessage() {
        authenticate("erin")
        // A non-zero code is passed on as errorCode, and the message becomes the code in hex, a
        // colon and the server's message: 0x10112001 with "PIN locked" gives "0x10112001:PIN
        // locked".
        val reply = call("parseResponse", mapOf("userId" to "erin", "type" to 4,
            "response" to """{"txcode":6005,"code":${0x10112001},"message":"PIN locked"}"""))
        assertEquals(error(0x10112001, "0x10112001:PIN locked"), reply)
    }

    @Test
    fun aResponseForAnotherUserThanTheTokensIsRefused() {
        authenticate("frank")
        // frank holds the token but the response names grace, so the plugin refuses it. Only the
        // code is checked, not the message.
        val reply = call("parseResponse", mapOf("userId" to "grace", "type" to 4,
            "response" to """{"txcode":6005,"code":0}""")) as Map<*, *>
        assertEquals(0x10113010, reply["errorCode"])
    }

    @Test
    fun aCancelledPromptGivesItsCodeAndText() {
        authenticate("heidi")
        val reply = send(mapOf("type" to 6, "userId" to "heidi", "operationPrompt" to "Enable"))
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        // A cancelled prompt passes its own error code and text through unchanged.
        assertEquals(error(BIOMETRIC_ERROR_USER_CANCELED, "Cancelled"), idle(reply))
    }

    @Test
    fun aBiometricPromptBeforeAnAuthenticationGivesTheNoTokenError() {
        // No authenticate call here, so even a successful prompt finds no token.
        val activation = send(mapOf("type" to 6, "userId" to "judy", "operationPrompt" to "Enable"))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(error(0x10113002, "0x10113002:check failed"), idle(activation))
    }

    @Test
    fun rsaKeysAreMadeWith2048Bits() {
        // Builds the RSA spec directly and checks only its key size.
        val spec = HKENative.rsaKeyPairGeneratorSpec(RuntimeEnvironment.getApplication(), "rsa") as KeyPairGeneratorSpec
        assertEquals(2048, spec.keySize)
    }

    @Test
    fun serverBiometryStatesMapToLocalOnes() {
        authenticate("ivan")
        val activation = send(mapOf("type" to 6, "userId" to "ivan", "operationPrompt" to "Enable"))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The key from a real enrolment, so that a server key can be made to match or differ from
        // it.
        val localKey = map(data(idle(activation)))["publicKey"] as String

        // Re-authenticates ivan with the given server state and key, then reads back the local
        // state.
        fun state(server: Int, key: String) =
            JSONObject(authenticate("ivan", server, key)).getInt("serverBiometryState")
        // Server state 1 gives 1, and 2 gives 3 with the enrolled key but 2 with any other key.
        // State 3 gives 4, and an unknown 9 falls back to 0.
        assertEquals(1, state(1, ""))
        assertEquals(3, state(2, localKey))
        assertEquals(2, state(2, "another key"))
        assertEquals(4, state(3, ""))
        assertEquals(0, state(9, ""))
    }
    // endregion

    private fun authenticate(user: String, biometryState: Int = 1, biometryKey: String = ""): String {
        // Only serialNumber reaches the parsed info; the other fields only fill out a complete
        // certificate entry.
        val cert = JSONObject(mapOf("serialNumber" to "SN-$user", "issuer" to "CN=CA", "subject" to "CN=$user",
            "cn" to user, "notBefore" to 1_700_000_000L, "notAfter" to 1_800_000_000L, "type" to 1, "usage" to 1))
        // signData is the text that the biometric operations sign later, and the token supplies
        // tokenId and tokenLabel for every later request.
        val response = JSONObject(mapOf("txcode" to 6001, "code" to 0, "pinState" to 2,
            "pinServerRandom" to "random-$user", "noCertificateReasonCode" to 7,
            "serverBiometryState" to biometryState, "serverBiometryPublicKey" to biometryKey,
            "canRenewCert" to true, "signData" to "data-$user"))
            .put("token", JSONObject(mapOf("id" to user, "label" to "label-$user")))
            .put("certificates", JSONArray().put(cert))
        // Type 0 is the authentication response, and parsing it stores the user's token in the
        // plugin.
        return data(call("parseResponse", mapOf("userId" to user, "response" to response.toString(), "type" to 0)))
    }

    private fun request(args: Map<String, Any>): Map<String, Any?> = map(data(call("generateRequest", args)))

    /**
     * For calls that need nothing but a looper pass to answer.
     */
    private fun call(method: String, args: Any?): Any? = idle(send(method, args))

    private fun send(args: Map<String, Any>) = send("generateRequest", args)

    /** Sends the call; the reply holder stays empty until the plugin answers. */
    private fun send(method: String, args: Any?): Array<Any?> {
        // A one-slot array lets the anonymous callback write the reply; it stays null until
        // success runs.
        val reply = arrayOfNulls<Any?>(1)
        // error and notImplemented throw, because the plugin reports its failures inside the
        // success map; a channel-level error fails the test at once.
        engine.callFromDart("com.lorvatix.mobile.HKEPlugin", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply[0] = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                throw AssertionError("error $errorCode")

            override fun notImplemented() = throw AssertionError("not implemented")
        })
        return reply
    }

    private fun idle(reply: Array<Any?>): Any? {
        // Running the main looper's queued work is what delivers replies that the plugin posts
        // there.
        shadowOf(Looper.getMainLooper()).idle()
        return reply[0]
    }

    private fun data(reply: Any?): String {
        val map = reply as Map<*, *>
        // Any errorCode fails here, so data is used only on replies that must succeed.
        assertNull(map["errorCode"])
        return map["data"] as String
    }

    /**
     * Values are kept as JSONObject.get returns them, so a small number such as a txcode compares
     * equal to a Kotlin Int in the expected maps.
     */
    private fun map(json: String): Map<String, Any?> =
        JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.get(it) } }

    private fun error(code: Int, message: String) = mapOf("errorCode" to code, "errorMessage" to message)

    /**
     * Base64 flag 0 is DEFAULT, which matches how the plugin's signature strings are decoded here.
     */
    private fun verifies(key: PublicKey, data: String, signature: String) = Signature.getInstance("SHA256withECDSA")
        .run { initVerify(key); update(data.toByteArray()); verify(Base64.decode(signature, 0)) }

    private fun seIdentifier(): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The certificate's public key under this fixed alias, Base64 without line breaks, is the
        // same value getDeviceInfo reports as seIdentifier.
        val key = keyStore.getCertificate("YZQ_CLOUD_SIGN_SE_IDENTIFIER").publicKey
        return Base64.encodeToString(key.encoded, Base64.NO_WRAP)
    }

    /** The device id rule: ten rounds of SHA-256 over "ACME" and the previous round's hex. */
    private fun deviceHash(input: String): String {
        // Only the first round hashes the raw input; each later round hashes the prefix and the
        // previous 64 lowercase hex characters.
        var result = input
        repeat(10) {
            result = MessageDigest.getInstance("SHA-256").digest(("ACME$result").toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
        return result
    }
}
