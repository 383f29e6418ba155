/*
 * Bridges a Flutter method channel to the HKEManager SDK: onAttachedToEngine opens the channel and
 * initializes the manager, and onMethodCall sends each method name to a handler whose Pair result
 * replySuccess turns into one channel reply. Transactions run as a two-step loop. generateRequest
 * builds a CommandRequest and returns the string from hke.transact, and parseResponse feeds the
 * server reply back through hke.authenticate. The shared authenticateInfo field links the two
 * steps, because an AUTHENTICATION response must be parsed before any token-based request can be
 * built. Biometric activation and biometric apply-for-sign go through BiometricPrompt and answer
 * later, from its callbacks.
 */
package app.bellero.operation

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cn.com.lorvatix.sdk.hke.CommandRequest
import cn.com.lorvatix.sdk.hke.HKEApiResult
import cn.com.lorvatix.sdk.hke.HKEManager
import cn.com.lorvatix.sdk.hke.TokenSession
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo
import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import cn.com.lorvatix.sdk.hke.errors.ErrorCodes
import com.lorvatix.mobile.cloudsign.cloudsign.ChannelResults
import com.lorvatix.mobile.cloudsign.cloudsign.DeviceIdType
import com.lorvatix.mobile.cloudsign.cloudsign.DeviceInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.Signature

/**
 * Flutter plugin that routes "com.lorvatix.mobile.HKEPlugin" channel calls to HKEManager. Each handler
 * returns a Pair: first is a success string, second is an error map, and at most one is normally
 * set.
 */
class HkePlugin(private var activity: FragmentActivity?) : FlutterPlugin,
    MethodChannel.MethodCallHandler {

    /**
     * Application context from the engine binding, set in onAttachedToEngine. getDeviceId and
     * getDeviceInfo read it, so neither can run before attachment.
     */
    private lateinit var context: Context
    /**
     * Created on attach; onDetachedFromEngine clears its handler but the field stays assigned.
     */
    private lateinit var channel: MethodChannel

    /**
     * Singleton fetched right after HKEManager.initialize in onAttachedToEngine. Every transact,
     * authenticate, getSignature and hasKey call goes through it.
     */
    private lateinit var hke: HKEManager
    /**
     * Set only by parseResponse for an AUTHENTICATION response carrying authenticateInfo. Every
     * synchronous builder that reads .token throws UninitializedPropertyAccessException before that
     * has happened, and the TxException handlers do not catch it; the biometric callbacks send a
     * null token instead.
     */
    private lateinit var authenticateInfo: AuthenticateInfo

    /**
     * Every reply uses channelResult.success, even for errors, so the Dart side tells outcomes
     * apart by the map content rather than by a platform exception. An error map in second wins
     * over a string in first. A Pair with both null becomes ChannelResults.notImplemented() inside
     * a success reply, not result.notImplemented().
     */
    private fun replySuccess(
        result: Pair<String?, Map<String, Any>?>,
        channelResult: MethodChannel.Result
    ) {
        when {
            result.second != null -> channelResult.success(result.second)
            result.first != null -> channelResult.success(ChannelResults.buildSuccess(result.first!!))
            else -> channelResult.success(ChannelResults.notImplemented())
        }
    }

    /**
     * Looks up a vendor build class and its getOsBrand method by reflection. The answer is "true"
     * only when the invoked method returns exactly the string harmony. Any exception, including
     * the class being absent, yields "false", so this handler never produces an error map.
     */
    private fun checkHarmonyOs(): Pair<String?, Map<String, Any>?> {
        return try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val method = buildEx.getMethod("getOsBrand")
            if ("harmony" == method.invoke(buildEx)) {
                Pair("true", null)
            } else {
                Pair("false", null)
            }
        } catch (e: Exception) {
            Pair("false", null)
        }
    }

    /**
     * The integer type is matched against OperationType ordinals, so the Dart side must send
     * values in that enum's order. For example, sending OperationType.SIGN.ordinal selects sign().
     * Synchronous builders fall through to completeHkeOperation at the end, while the two
     * biometric types return early and answer later from the prompt callback.
     */
    private fun generateRequest(
        call: MethodCall,
        callback: (Pair<String?, Map<String, Any>?>) -> Unit
    ) {
        // region get operation type
        val typeR = ChannelResults.requireArgument<Int>(call, "type")
        val type: Int? = typeR.first
        // A missing or wrongly typed type stops here with the error map from requireArgument,
        // before any builder runs.
        if (typeR.second != null) {
            return callback(Pair(null, typeR.second))
        }
        // endregion

        // region generate transaction request
        val commandRequest: Pair<CommandRequest?, Map<String, Any>?> = when (type) {
            OperationType.AUTHENTICATION.ordinal -> authenticate(call)
            OperationType.APPLY_FOR_CERT.ordinal -> applyForCert(call)
            OperationType.DOWNLOAD_CERT.ordinal -> downloadCert(call)
            OperationType.SIGN.ordinal -> sign(call)
            OperationType.APPLY_FOR_SIGN.ordinal -> applyForSign(call)
            // Returns at once. completeHkeOperation runs only when the prompt callback delivers
            // either a request or an error map, on the main executor.
            OperationType.ACTIVATE_BIOMETRIC.ordinal -> {
                return startBiometricActivation(call) { completeHkeOperation(it, callback) }
            }
            OperationType.DEACTIVATE_BIOMETRIC.ordinal -> deactivateBiometric(call)
            OperationType.SIGN_WITH_BIOMETRIC.ordinal -> signWithBiometric(call)
            OperationType.APPLY_FOR_SIGN_WITH_BIOMETRIC.ordinal -> {
                // Same asynchronous path as activation, but the signing prompt completes with
                // createApplyForSignWithBiometricRequestDefault instead of
                // createActivateBiometricRequest.
                return startBiometricSigning(call) { completeHkeOperation(it, callback) }
            }
            OperationType.SET_PASSWORD.ordinal -> setPassword(call)
            OperationType.VERIFY_PASSWORD.ordinal -> verifyPassword(call)
            OperationType.MODIFY_PASSWORD.ordinal -> modifyPassword(call)
            else -> {
                return callback(Pair(null, ChannelResults.unsupportedOperation()))
            }
        }
        // endregion
        completeHkeOperation(commandRequest, callback)
    }

    private fun getDeviceId(
        call: MethodCall,
    ): Pair<String?, Map<String, Any>?> {
        val strength = call.argument<Int>("DeviceIDType")
        val deviceId = if (strength != null && strength == DeviceIdType.Strong.ordinal) {
            DeviceInfo.getDeviceId(context, DeviceIdType.Strong)
        } else {
            DeviceInfo.getDeviceId(context, DeviceIdType.Weak)
        }
        return Pair(deviceId, null)
    }

    private fun getDeviceInfo(
    ): Pair<String?, Map<String, Any>?> {
        return Pair(DeviceInfo(context).toString(), null)
    }

    /**
     * Shared tail for the synchronous and the biometric paths. A builder's error map is forwarded
     * unchanged; otherwise the request goes through hke.transact and its string is returned as
     * first. Only TxException is turned into an error map, so any other exception propagates to
     * the caller.
     */
    private fun completeHkeOperation(
        commandRequest: Pair<CommandRequest?, Map<String, Any>?>,
        callback: (Pair<String?, Map<String, Any>?>) -> Unit
    ) {
        if (commandRequest.second != null) {
            return callback(Pair(null, commandRequest.second))
        }

        // region execute transaction
        try {
            return callback(Pair(hke.transact(commandRequest.first), null))
        } catch (e: ErrorCodes.TxException) {
            // A null exception message becomes an empty string, so buildError always receives
            // text.
            return callback(Pair(null, ChannelResults.buildError(e.code, e.message ?: "")))
        }
        // endregion
    }

    // region generate special request
    private fun startBiometricActivation(
        call: MethodCall,
        callback: (Pair<CommandRequest?, Map<String, Any>?>) -> Unit
    ) {
        // region get user id
        val userIdR = ChannelResults.requireArgument<String>(call, "userId")
        val userId: String? = userIdR.first
        if (userIdR.second != null) {
            return callback(Pair(null, userIdR.second))
        }
        // endregion

        // region get prompt of biometric
        val operationPromptR = ChannelResults.requireArgument<String>(call, "operationPrompt")
        val operationPrompt: String? = operationPromptR.first
        if (operationPromptR.second != null) {
            return callback(Pair(null, operationPromptR.second))
        }
        // endregion

        // region start biometric activation
        try {
            // Activation asks getSignature for userId with true, while startBiometricSigning
            // passes false. The Signature is wrapped in the prompt's CryptoObject and also handed
            // to BiometricEnrollCallback, which puts it into the activation request after success.
            val signature = hke.getSignature(userId, true)

            val executor = ContextCompat.getMainExecutor(activity ?: return)
            // Confirmation is required, and the negative button carries a fixed cancel label.
            // Pressing that button ends in onAuthenticationError, not in success.
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(operationPrompt!!)
                .setNegativeButtonText("取消")
                .setConfirmationRequired(true)
                .build()
            val promptCallback = BiometricEnrollCallback(callback, signature)
            val biometricPrompt =
                BiometricPrompt(activity ?: return, executor, promptCallback)
            // authenticate returns immediately. The outcome arrives later through promptCallback
            // on the main executor, which is what finally calls callback.
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(signature))
        } catch (e: ErrorCodes.TxException) {
            // fingerprint state on the device is no longer valid
            if (e.code == 269564417) {
                // Only this one code gets a fixed user-facing message. Every other TxException
                // keeps the SDK's own message text.
                val errMsg = "您的手机指纹状态异常，请前往手机设置中重新设置指纹"
                return callback(Pair(null, ChannelResults.buildError(e.code, errMsg)))
            }
            return callback(Pair(null, ChannelResults.buildError(e.code, e.message ?: "")))
        }
        // endregion
    }

    /**
     * Mirrors startBiometricActivation but with getSignature(userId, false) and
     * BiometricSignCallback. Every TxException is mapped with its own message; there is no
     * special-case code.
     */
    private fun startBiometricSigning(
        call: MethodCall,
        callback: (Pair<CommandRequest?, Map<String, Any>?>) -> Unit
    ) {
        // region get user id
        val userIdR = ChannelResults.requireArgument<String>(call, "userId")
        val userId: String? = userIdR.first
        if (userIdR.second != null) {
            return callback(Pair(null, userIdR.second))
        }
        // endregion

        // region get operation prompt
        val operationPromptR = ChannelResults.requireArgument<String>(call, "operationPrompt")
        val operationPrompt: String? = operationPromptR.first
        if (operationPromptR.second != null) {
            return callback(Pair(null, operationPromptR.second))
        }
        // endregion

        // region start biometric signing
        try {
            val signature = hke.getSignature(userId, false)

            val executor = ContextCompat.getMainExecutor(activity ?: return)
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(operationPrompt!!)
                .setNegativeButtonText("取消")
                .setConfirmationRequired(true)
                .build()
            val promptCallback = BiometricSignCallback(callback, signature)
            val biometricPrompt =
                BiometricPrompt(activity ?: return, executor, promptCallback)
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(signature))
        } catch (e: ErrorCodes.TxException) {
            return callback(Pair(null, ChannelResults.buildError(e.code, e.message ?: "")))
        }
        // endregion
    }

    /**
     * Reads nothing from call. The request depends only on the token kept from the last parsed
     * AUTHENTICATION response, so sign must come after one.
     */
    private fun sign(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region generate sign request
        val commandRequest = CommandRequest.createSignRequest(authenticateInfo.token)
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * Builds the same sign request as sign(); the type only changes how the Dart side treats the
     * result.
     */
    private fun signWithBiometric(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        return sign(call)
    }

    /**
     * Like sign, uses only the stored token and reads no arguments.
     */
    private fun applyForCert(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        val commandRequest = CommandRequest.createApplyForCertRequest(authenticateInfo.token)
        return Pair(commandRequest, null)
    }

    /**
     * Arguments are checked in order: userId, then password, then clientRandom. The first
     * failure's error map is returned, so a call missing several keys reports only the first one.
     * password and clientRandom are passed on without non-null assertions.
     */
    private fun applyForSign(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region get user id
        val userIdR = ChannelResults.requireArgument<String>(call, "userId")
        val userId: String? = userIdR.first
        if (userIdR.second != null) {
            return Pair(null, userIdR.second)
        }
        // endregion

        // region get password
        val passwordR = ChannelResults.requireArgument<String>(call, "password")
        val password: String? = passwordR.first
        if (passwordR.second != null) {
            return Pair(null, passwordR.second)
        }
        // endregion

        // region get client random
        val clientRandomR = ChannelResults.requireArgument<String>(call, "clientRandom")
        val clientRandom: String? = clientRandomR.first
        if (clientRandomR.second != null) {
            return Pair(null, clientRandomR.second)
        }
        // endregion

        // region generate apply for sign request
        val commandRequest = CommandRequest.createApplyForSignRequestDefault(
            authenticateInfo.token,
            password,
            clientRandom
        )
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * The only builder that does not read authenticateInfo, so it is the one that can start a
     * session. Its server response must then go through parseResponse with the AUTHENTICATION type
     * to fill the field.
     */
    private fun authenticate(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region get user id
        val userIdR = ChannelResults.requireArgument<String>(call, "userId")
        val userId: String? = userIdR.first
        if (userIdR.second != null) {
            return Pair(null, userIdR.second)
        }
        // endregion

        // region generate authentication request
        val commandRequest = CommandRequest.createAuthenticationRequest(userId!!)
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * Token-only request, like sign. It needs a prior parsed authentication.
     */
    private fun deactivateBiometric(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        val commandRequest = CommandRequest.createDeactivateBiometricRequest(authenticateInfo.token)
        return Pair(commandRequest, null)
    }

    /**
     * Reads no arguments and depends entirely on authenticateInfo.token.
     */
    private fun downloadCert(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region generate download cert request
        val commandRequest = CommandRequest.createDownloadCertRequest(authenticateInfo.token)
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * Needs four strings plus the stored token: the old and new password, each paired with its own
     * client random. The checks run in declaration order. For example, a call whose first three
     * keys pass but which lacks newClientRandom reports only that key.
     */
    private fun modifyPassword(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region get old password
        val oldPasswordR = ChannelResults.requireArgument<String>(call, "oldPassword")
        val oldPassword: String? = oldPasswordR.first
        if (oldPasswordR.second != null) {
            return Pair(null, oldPasswordR.second)
        }
        // endregion

        // region get old client random
        val oldClientRandomR = ChannelResults.requireArgument<String>(call, "oldClientRandom")
        val oldClientRandom: String? = oldClientRandomR.first
        if (oldClientRandomR.second != null) {
            return Pair(null, oldClientRandomR.second)
        }
        // endregion

        // region get new password
        val newPasswordR = ChannelResults.requireArgument<String>(call, "newPassword")
        val newPassword: String? = newPasswordR.first
        if (newPasswordR.second != null) {
            return Pair(null, newPasswordR.second)
        }
        // endregion

        // region get new client random
        val newClientRandomR = ChannelResults.requireArgument<String>(call, "newClientRandom")
        val newClientRandom: String? = newClientRandomR.first
        if (newClientRandomR.second != null) {
            return Pair(null, newClientRandomR.second)
        }
        // endregion

        // region generate modify password request
        val commandRequest = CommandRequest.createModifyPasswordRequest(
            authenticateInfo.token,
            oldPassword!!,
            oldClientRandom!!,
            newPassword!!,
            newClientRandom!!
        )
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * Same two argument checks as verifyPassword; only the builder it calls differs.
     */
    private fun setPassword(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region get password
        val passwordR = ChannelResults.requireArgument<String>(call, "password")
        val password: String? = passwordR.first
        if (passwordR.second != null) {
            return Pair(null, passwordR.second)
        }
        // endregion

        // region get client random
        val clientRandomR = ChannelResults.requireArgument<String>(call, "clientRandom")
        val clientRandom: String? = clientRandomR.first
        if (clientRandomR.second != null) {
            return Pair(null, clientRandomR.second)
        }
        // endregion

        // region generate set password request
        val commandRequest =
            CommandRequest.createSetPasswordRequest(authenticateInfo.token, password!!, clientRandom!!)
        // endregion
        return Pair(commandRequest, null)
    }

    /**
     * Same two argument checks as setPassword, passed with the stored token to
     * createVerifyPasswordRequest.
     */
    private fun verifyPassword(call: MethodCall): Pair<CommandRequest?, Map<String, Any>?> {
        // region get password
        val passwordR = ChannelResults.requireArgument<String>(call, "password")
        val password: String? = passwordR.first
        if (passwordR.second != null) {
            return Pair(null, passwordR.second)
        }
        // endregion

        // region get client random
        val clientRandomR = ChannelResults.requireArgument<String>(call, "clientRandom")
        val clientRandom: String? = clientRandomR.first
        if (clientRandomR.second != null) {
            return Pair(null, clientRandomR.second)
        }
        // endregion

        // region generate verify password request
        val commandRequest =
            CommandRequest.createVerifyPasswordRequest(authenticateInfo.token, password!!, clientRandom!!)
        // endregion
        return Pair(commandRequest, null)
    }
    // endregion

    private fun parseResponse(
        call: MethodCall,
    ): Pair<String?, Map<String, Any>?> {
        // region get user Id
        val userIdR = ChannelResults.requireArgument<String>(call, "userId")
        val userId: String? = userIdR.first
        if (userIdR.second != null) {
            return Pair(null, userIdR.second)
        }
        // endregion

        // region get response
        val responseR = ChannelResults.requireArgument<String>(call, "response")
        val response: String? = responseR.first
        if (responseR.second != null) {
            return Pair(null, responseR.second)
        }
        // endregion

        // region get type
        val typeR = ChannelResults.requireArgument<Int>(call, "type")
        val type: Int? = typeR.first
        if (typeR.second != null) {
            return Pair(null, typeR.second)
        }
        // endregion

        // region create session
        val session = if (type != null && type == OperationType.AUTHENTICATION.ordinal) {
            TokenSession.createSession(userId, null, response)
        } else {
            TokenSession.createSession(userId, authenticateInfo.token, response)
        }
        // endregion

        // region parse response
        val result: HKEApiResult
        try {
            // hke.authenticate parses the server response within the session, and any TxException
            // it throws becomes an error map in the catch.
            result = hke.authenticate(session)
            if (result.authenticateInfo != null) {
                // authenticateInfo is replaced only by AUTHENTICATION responses. Info that comes
                // back for other types is ignored, so the token stays the one from the latest
                // login.
                if (type != null && type == OperationType.AUTHENTICATION.ordinal) {
                    authenticateInfo = result.authenticateInfo
                }
            }
            // A first authentication response without authenticate info leaves nothing to report.
            if (!::authenticateInfo.isInitialized) {
                return Pair(null, ChannelResults.invalidParameter())
            }
            // Certificates from this response take precedence. For example, a response carrying
            // two certificates reports those two, while a response with none falls back to the
            // list stored with the authentication.
            val certificates: MutableList<CFCACertificate>? = if (result.certificates != null) {
                result.certificates
            } else {
                authenticateInfo.certificates
            }
            // The success string always pairs the stored authentication info with the chosen
            // certificate list, even when this response was not an authentication.
            return Pair(AuthInfoJson.toJson(authenticateInfo, certificates), null)
        } catch (e: ErrorCodes.TxException) {
            return Pair(null, ChannelResults.buildError(e.code, e.message ?: ""))
        }
        // endregion
    }

    /**
     * Passes the supplied key to hke.hasKey. Once that returns without throwing, the reply is an
     * empty string, which replySuccess still treats as success because only a null first falls
     * through to notImplemented.
     */
    private fun setPubKey(
        call: MethodCall,
    ): Pair<String?, Map<String, Any>?> {
        // region get pubKey
        val pubKeyR = ChannelResults.requireArgument<String>(call, "pubKey")
        val pubKey: String? = pubKeyR.first
        if (pubKeyR.second != null) {
            return Pair(null, pubKeyR.second)
        }
        // A null value that arrives without an error map is rejected separately, as
        // invalidParameter.
        if (pubKey == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        // endregion

        // region check pubKey
        hke.hasKey(pubKey)
        // endregion

        return Pair("", null)
    }

    /**
     * An inner class, so it reads the plugin's authenticateInfo when the user succeeds rather than
     * when the prompt starts. It reports through callback on error or on success, and does nothing
     * on a single failed attempt.
     */
    private inner class BiometricEnrollCallback(
        private val callback: (Pair<CommandRequest?, Map<String, Any>?>) -> Unit,
        private val signature: Signature
    ) : BiometricPrompt.AuthenticationCallback() {
        /**
         * Covers cancellation, the negative button and lockouts alike. The prompt's own code and
         * text are forwarded as the error map.
         */
        override fun onAuthenticationError(
            errorCode: Int,
            errString: CharSequence
        ) {
            callback(
                Pair(
                    null,
                    ChannelResults.buildError(
                        errorCode,
                        errString.toString()
                    )
                )
            )
        }

        /**
         * A rejected biometric leaves the prompt open for another try, so no reply is sent yet.
         */
        override fun onAuthenticationFailed() {
        }

        override fun onAuthenticationSucceeded(
            result: BiometricPrompt.AuthenticationResult
        ) {
            // Without an authentication the token is null, and transact reports that as an error.
            val token = if (this@HkePlugin::authenticateInfo.isInitialized) authenticateInfo.token else null
            // The same Signature that was bound into the CryptoObject goes into the activation
            // request alongside the token.
            val commandRequest =
                CommandRequest.createActivateBiometricRequest(token, signature)
            callback(Pair(commandRequest, null))
        }
    }

    /**
     * Same shape as BiometricEnrollCallback; only the request built on success differs.
     */
    private inner class BiometricSignCallback(
        private val callback: (Pair<CommandRequest?, Map<String, Any>?>) -> Unit,
        private val signature: Signature
    ) : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(
            errorCode: Int,
            errString: CharSequence
        ) {
            callback(
                Pair(
                    null,
                    ChannelResults.buildError(
                        errorCode,
                        errString.toString()
                    )
                )
            )
        }

        /**
         * As in the enroll callback, a single rejected attempt sends nothing and waits for success
         * or a final error.
         */
        override fun onAuthenticationFailed() {
        }

        override fun onAuthenticationSucceeded(
            result: BiometricPrompt.AuthenticationResult
        ) {
            // The token is read at success time, so a login parsed while the prompt was open is
            // picked up here.
            val token = if (this@HkePlugin::authenticateInfo.isInitialized) authenticateInfo.token else null
            val commandRequest =
                CommandRequest.createApplyForSignWithBiometricRequestDefault(token, signature)
            callback(Pair(commandRequest, null))
        }
    }

    /**
     * Sets context, channel and hke, which the handlers rely on as lateinit fields. hke must be
     * fetched only after HKEManager.initialize has run.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "com.lorvatix.mobile.HKEPlugin")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext

        HKEManager.initialize(binding.applicationContext)
        hke = HKEManager.getInstance()
        // Makes the same hasKey call that setPubKey makes with a caller-supplied key, but here it
        // runs once at attach time with a fixed value.
        hke.hasKey("d6m3X9XwrIuA0PgDaBETLavznvNo2UaZOVeqmRy0aPqwqHCnL6ub0c7zDn2MfUIVOHl/RbMbK7GUInRpK3B7MA==")
    }

    /**
     * Clears the handler and drops the activity reference. context, hke and authenticateInfo keep
     * their values.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        activity = null
    }

    /**
     * Routes by method name. Every known name answers through replySuccess, and only unknown names
     * use result.notImplemented(). generateRequest may answer later, once a biometric prompt has
     * finished.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setPubKey" -> {
                replySuccess(setPubKey(call), result)
            }
            "parseResponse" -> {
                replySuccess(parseResponse(call), result)
            }
            "generateRequest" -> {
                generateRequest(call) { replySuccess(it, result) }
            }
            "getDeviceId" -> {
                replySuccess(getDeviceId(call), result)
            }
            "getDeviceInfo" -> {
                replySuccess(getDeviceInfo(), result)
            }
            "isHarmonyOS" -> {
                replySuccess(checkHarmonyOs(), result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
