/*
 * Checks the helpers that shape method-channel replies. requireArgument returns a pair of the
 * value and null, or null and an error map whose code is MISSING_MANDATORY_PARAMETER's and whose
 * message names the key. The fixed error maps carry distinct codes, and buildSuccess wraps its
 * value under "data".
 */
package com.lorvatix.mobile.cloudsign.cloudsign

import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChannelResultsTest {
    @Test
    fun requireArgumentGivesTheValueOrAnErrorNamingTheKey() {
        val call = MethodCall("m", mapOf("userId" to "alice"))

        assertEquals(Pair("alice", null), ChannelResults.requireArgument<String>(call, "userId"))

        val missing = ChannelResults.requireArgument<String>(call, "password")
        assertNull(missing.first)
        assertEquals(ErrorCode.MISSING_MANDATORY_PARAMETER.code, missing.second!!["errorCode"])
        // The message is a fixed prefix followed directly by the key's name, with no space
        // between.
        assertEquals("缺失参数:password", missing.second!!["errorMessage"])
    }

    @Test
    fun errorMapsCarryTheirCodes() {
        assertEquals(0x22701001, ChannelResults.invalidParameter()["errorCode"])
        assertEquals(0x22701002, ChannelResults.unsupportedOperation()["errorCode"])
        assertEquals(0x22701004, ChannelResults.notImplemented()["errorCode"])
        assertEquals(mapOf("data" to 1), ChannelResults.buildSuccess(1))
    }

    @Test
    fun applicationRunsUnderTheManifestsPackage() {
        // The package comes from the manifest, so this fails once the manifest's package no longer
        // matches this name.
        assertEquals(
            "com.lorvatix.mobile.cloudsign.cloudsign",
            RuntimeEnvironment.getApplication().packageName
        )
    }
}
