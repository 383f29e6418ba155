/*
 * Builds the map-shaped replies sent back over a Flutter method channel, and holds two encoding
 * helpers. A success reply is a map with a single "data" entry, or an empty map when there is no
 * value. An error reply carries an "errorCode" from ErrorCode and a fixed "errorMessage".
 * requireArgument pairs an argument lookup with the matching error, so a caller can reply at once
 * when a key is missing.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

import android.graphics.Bitmap
import android.util.Base64

import io.flutter.plugin.common.MethodCall

import java.io.ByteArrayOutputStream

internal class ChannelResults {
    companion object ResultFactory {
        private val HEX_DIGITS = "0123456789abcdef".toCharArray()

        fun bytesToHex(bytes: ByteArray): String {
            val chars = CharArray(bytes.size * 2)

            var i = 0

            while (i < bytes.size) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so the high nibble
                // 15 and the low nibble 15 give "ff".
                val byteValue = bytes[i].toInt() and 0xff
                chars[i * 2] = HEX_DIGITS[byteValue ushr 4]
                chars[i * 2 + 1] = HEX_DIGITS[byteValue and 0xf]
                i++
            }

            return String(chars)
        }

        fun bitmapToBase64(bitmap: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect, and NO_WRAP keeps the
            // Base64 text on one line.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        }

        /**
         * Exactly one half of the pair is non-null: the value when call.argument returns non-null,
         * otherwise a MISSING_MANDATORY_PARAMETER error naming the key.
         */
        fun <T> requireArgument(call: MethodCall, key: String): Pair<T?, Map<String, Any>?> {
            return call.argument<T>(key)?.let { Pair(it, null) }
                ?: Pair(
                    null,
                    buildError(ErrorCode.MISSING_MANDATORY_PARAMETER.code, "缺失参数:$key")
                )
        }

        fun unsupportedOperation(): Map<String, Any> {
            return buildError(ErrorCode.UNSUPPORTED_OPERATE_TYPE.code, "无法识别的操作类型")
        }

        fun notImplemented(): Map<String, Any> {
            return buildError(ErrorCode.NOT_IMPLEMENTED.code, "方法尚未实现")
        }

        fun invalidParameter(): Map<String, Any> {
            return buildError(ErrorCode.INVALID_PARAMETER.code, "参数错误")
        }

        fun buildSuccess(data: Any): Map<String, Any> {
            return mapOf("data" to data)
        }

        /** The success reply that carries no value. */
        fun emptyResult(): Map<String, Any> {
            return emptyMap()
        }

        fun buildError(errorCode: Int, errorMessage: String): Map<String, Any> {
            return mapOf("errorCode" to errorCode, "errorMessage" to errorMessage)
        }
    }
}
