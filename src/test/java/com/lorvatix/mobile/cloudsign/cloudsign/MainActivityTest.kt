/*
 * Starts MainActivity once and sends one call to each of four plugin registrations, so a missing
 * registration shows as a wrong or null reply. The key store provider is installed before the
 * activity is built. View id 99 matches no view, so both platform-view channels answer with the
 * invalid-parameter map without a view being created, and creating the PDF view type checks that
 * its factory is registered.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

import com.lorvatix.mobile.pdfreader.CFCAPDFView
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startingAttachesEveryPlugin() {
        AndroidKeyStoreProvider.install()
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine
        fun reply(channel: String, method: String, args: Any?): Any? {
            // answer is read as soon as callFromDart returns; a later reply, or one through error,
            // leaves it null and fails the assertions.
            var answer: Any? = null
            engine.callFromDart(channel, method, args, object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() { answer = "notImplemented" }
            })
            return answer
        }
        val unknownView = mapOf("viewId" to 99)

        // The reply is the string "false", not a Boolean.
        assertEquals(mapOf("data" to "false"), reply("com.lorvatix.mobile.HKEPlugin", "isHarmonyOS", null))
        assertEquals(ChannelResults.invalidParameter(), reply("com.lorvatix.mobile.SIPPlatformView", "show", unknownView))
        assertEquals(ChannelResults.invalidParameter(), reply("com.lorvatix.mobile.EPaperPlatformView", "clear", unknownView))
        assertTrue(engine.createPlatformView("plugins.flutter.io/BelleRoPDFPlatformView", 1, null) is CFCAPDFView)
    }
}
