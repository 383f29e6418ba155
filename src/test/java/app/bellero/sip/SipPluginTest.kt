/*
 * Channel tests for SipPlugin run through SipHost. Views use Sm2TestKey's public key, so the test
 * can decrypt what getEncryptedValue and getEncryptedClientRandom return, and type shows the
 * keyboard, taps labels and hides it again. Failures come back as maps holding errorCode, and a
 * method the plugin lacks answers notImplemented.
 */
package app.bellero.sip

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SipPluginTest {
    /**
     * A fresh host per test, whose window property tearDown clears.
     */
    private val host = SipHost()

    @After
    fun tearDown() = host.close()

    /** The random that SipEditView sets, as bytes. */
    private val defaultRandom = Base64.getDecoder().decode("MTIzNDU2Nzg5MDk4NzY1NA==")

    /**
     * The keyboard must be shown for the taps to reach a panel, and it is hidden again afterwards.
     */
    private fun type(viewId: Int, labels: String) {
        host.call("show", mapOf("viewId" to viewId))
        for (label in labels) host.tap(label.toString())
        host.call("hide", mapOf("viewId" to viewId))
    }

    @Suppress("UNCHECKED_CAST")
    private fun data(reply: Any?): Any? = (reply as Map<String, Any?>)["data"]

    @Suppress("UNCHECKED_CAST")
    private fun errorCode(reply: Any?): Any? = (reply as Map<String, Any?>)["errorCode"]

    @Test
    fun showHideAndClearAnswerTrueAndActOnTheView() {
        val view = host.create(7, Sm2TestKey.publicKey)
        assertEquals(mapOf("data" to true), host.call("show", mapOf("viewId" to 7)))
        assertTrue(view.isKeyboardShowing)
        // 42 is typed, and clear must then leave the field empty.
        host.tap("4")
        host.tap("2")
        assertEquals(mapOf("data" to true), host.call("hide", mapOf("viewId" to 7)))
        assertFalse(view.isKeyboardShowing)
        assertNull(host.panel())

        assertEquals(mapOf("data" to true), host.call("clear", mapOf("viewId" to 7)))
        assertEquals("", view.text.toString())
        // Typed after clear, so the pwd holds only these six digits.
        type(7, "135790")
        val pwd = JSONObject(data(host.call("getEncryptedValue", mapOf("viewId" to 7))) as String)
        assertEquals("135790", String(Sm2TestKey.decrypt(pwd.getString("pwd"))).substring(16))
    }

    @Test
    fun getEncryptedValueGivesTheInputEncryptedWithTheServerRandom() {
        host.create(1, Sm2TestKey.publicKey)
        type(1, "13579")
        val short = host.call("getEncryptedValue", mapOf("viewId" to 1))
        // Five digits get error 0x20031001, and a sixth makes the value available.
        assertEquals(0x20031001, errorCode(short))

        type(1, "0")
        val value = JSONObject(data(host.call("getEncryptedValue", mapOf("viewId" to 1))) as String)
        assertEquals(setOf("pwd", "ver"), value.keys().asSequence().toSet())
        assertEquals("v7.6.2.1", value.getString("ver"))
        // No server random has been set, so the plaintext is the default 16-byte random followed
        // by the ASCII digits.
        assertArrayEquals(defaultRandom + "135790".toByteArray(), Sm2TestKey.decrypt(value.getString("pwd")))
    }

    @Test
    fun getEncryptedClientRandomStoresTheServerRandomAndGivesOneClientRandom() {
        host.create(1, Sm2TestKey.publicKey)
        type(1, "246802")
        val missing = host.call("getEncryptedClientRandom", mapOf("viewId" to 1))
        // A missing serverRandom gives 0x22701003, the missing-argument code, and an empty one
        // gives 0x22701001, the same code as an unknown view.
        assertEquals(0x22701003, errorCode(missing))
        val empty = host.call("getEncryptedClientRandom", mapOf("viewId" to 1, "serverRandom" to ""))
        assertEquals(0x22701001, errorCode(empty))

        val serverRandom = "c2VydmVyLXJhbmRvbS0wMDAx"
        val first = data(host.call("getEncryptedClientRandom",
            mapOf("viewId" to 1, "serverRandom" to serverRandom))) as String
        val second = data(host.call("getEncryptedClientRandom",
            mapOf("viewId" to 1, "serverRandom" to serverRandom))) as String
        // Two calls encrypt the same 16-byte client random but yield different ciphertexts.
        assertNotEquals(first, second)
        val clientRandom = Sm2TestKey.decrypt(first)
        assertEquals(16, clientRandom.size)
        assertArrayEquals(clientRandom, Sm2TestKey.decrypt(second))

        // Once a server random is stored, its decoded bytes replace the default random in front of
        // the typed digits.
        val value = JSONObject(data(host.call("getEncryptedValue", mapOf("viewId" to 1))) as String)
        assertArrayEquals(Base64.getDecoder().decode(serverRandom) + "246802".toByteArray(),
            Sm2TestKey.decrypt(value.getString("pwd")))
    }

    @Test
    fun compareTellsWhetherTwoViewsHoldTheSameCharacters() {
        host.create(1, Sm2TestKey.publicKey)
        val other = host.create(2, Sm2TestKey.publicKey)
        // The second view's keys are shuffled: its keys type what they show, wherever they are.
        other.setDisorderType(crypto.sip.CharsetMode.ALL)
        type(1, "908172")
        type(2, "908172")
        assertEquals(mapOf("data" to true),
            host.call("compare", mapOf("viewId" to 1, "anotherViewId" to 2)))

        host.call("clear", mapOf("viewId" to 2))
        // Only the last digit differs, so compare answers false.
        type(2, "908171")
        assertEquals(mapOf("data" to false),
            host.call("compare", mapOf("viewId" to 1, "anotherViewId" to 2)))
        // Without anotherViewId compare reports a missing argument.
        assertEquals(0x22701003, errorCode(host.call("compare", mapOf("viewId" to 1))))
    }

    @Test
    fun missingOrUnknownViewsAndUnknownMethodsAreRefused() {
        host.create(1, Sm2TestKey.publicKey)
        for (method in listOf("show", "hide", "clear", "getEncryptedValue", "compare",
                "getEncryptedClientRandom")) {
            // No viewId is given, but serverRandom is, so only the view is reported missing.
            val missing = host.call(method, mapOf("serverRandom" to "MTIz")) as Map<*, *>
            assertEquals(method, 0x22701003, missing["errorCode"])
            assertEquals("缺失参数:viewId", missing["errorMessage"])
            // View 9 does not exist, while anotherViewId and serverRandom are valid, so each
            // method fails only on the unknown view.
            val unknown = host.call(method,
                mapOf("viewId" to 9, "anotherViewId" to 1, "serverRandom" to "MTIz"))
            assertEquals(method, 0x22701001, errorCode(unknown))
        }
        // A method the plugin does not handle answers notImplemented, not an error map.
        assertEquals("notImplemented", host.call("paste", mapOf("viewId" to 1)))
    }
}
