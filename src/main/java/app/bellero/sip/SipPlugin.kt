/*
 * Exposes the secure input fields to Flutter. On attach it registers SipEditViewFactory under a
 * view type string, opens a method channel and hands that channel to the factory, so one channel
 * both receives commands and carries the views' length events. Each command handler resolves a
 * field by the viewId argument through findEditView, acts on it, and returns a Pair of result
 * value and error map. onMethodCall turns that Pair into exactly one success reply, so failures
 * reach Flutter as an error map inside result.success, not through result.error.
 */
package app.bellero.sip

import view.pattern.SecurePatternView
import com.lorvatix.mobile.cloudsign.cloudsign.ChannelResults
import com.lorvatix.mobile.log.CodeException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SipPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var sipEditViewFactory: SipEditViewFactory

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        sipEditViewFactory = SipEditViewFactory()
        binding.platformViewRegistry.registerViewFactory(
                "plugins.flutter.io/SIPPlatformView",
                sipEditViewFactory
        )
        // The channel name differs from the view type string registered above; Flutter uses the
        // first to send calls and the second to create views.
        channel = MethodChannel(binding.binaryMessenger, "com.lorvatix.mobile.SIPPlatformView")
        channel.setMethodCallHandler(this)
        // The factory reads this channel on every create call, so it has to be assigned before
        // Flutter asks for the first view.
        sipEditViewFactory.channel = channel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the factory keeps its views, and their channel is not
        // replaced.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every branch maps the Pair the same way. The error map wins over the value; for example,
        // handleShow with an unknown viewId returns null and invalidParameter, and that map is
        // sent as the reply.
        when (call.method) {
            "show" -> {
                val ret = handleShow(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    // The value is wrapped by buildSuccess; first!! is reached only after the null
                    // check above.
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    // Used when a handler returns neither a value nor an error.
                    result.success(ChannelResults.emptyResult())
                }
            }
            "hide" -> {
                val ret = handleHide(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    result.success(ChannelResults.emptyResult())
                }
            }
            "clear" -> {
                val ret = handleClear(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    result.success(ChannelResults.emptyResult())
                }
            }
            "getEncryptedValue" -> {
                // On success the reply carries the encrypted data string from
                // handleGetEncryptedValue.
                val ret = handleGetEncryptedValue(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    result.success(ChannelResults.emptyResult())
                }
            }
            "compare" -> {
                // On success the reply carries the Boolean from inputEquals, so false is a
                // successful reply, not an error.
                val ret = handleCompare(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    result.success(ChannelResults.emptyResult())
                }
            }
            "getEncryptedClientRandom" -> {
                // On success the reply carries the key part of encryptData, computed after the new
                // server random is set.
                val ret = handleGetEncryptedClientRandom(call)
                if (ret.second != null) {
                    result.success(ret.second)
                } else if (ret.first != null) {
                    result.success(ChannelResults.buildSuccess(ret.first!!))
                } else {
                    result.success(ChannelResults.emptyResult())
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Both viewId and anotherViewId must name existing views. The Boolean from inputEquals is
     * returned, and a CodeException becomes invalidParameter.
     */
    private fun handleCompare(call: MethodCall): Pair<Boolean?, Map<String, Any>?> {
        // The first failing lookup ends the call, so anotherViewId is not read when viewId fails;
        // the reply does not say which id was at fault.
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editText = ret.first
        if (editText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        val anotherRet = call.findEditView("anotherViewId")
        if (anotherRet.second != null) {
            return Pair(null, anotherRet.second)
        }
        val anotherEditText = anotherRet.first
        if (anotherEditText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        return try {
            // Only CodeException is caught here; any other exception from inputEquals leaves this
            // method.
            Pair(editText.inputEquals(anotherEditText), null)
        } catch (e: CodeException) {
            Pair(null, ChannelResults.invalidParameter())
        }
    }

    /**
     * serverRandom must be a non-empty String. It is stored on the view before encryptData is read
     * and replaces the random set at creation. A CodeException keeps its own code, and a null
     * message is sent as "".
     */
    private fun handleGetEncryptedClientRandom(call: MethodCall): Pair<String?, Map<String, Any>?> {
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editText = ret.first
        if (editText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        // Errors from requireArgument are sent back as given; a null or empty value gets
        // invalidParameter below.
        val argRet = ChannelResults.requireArgument<String>(call, "serverRandom")
        val serverRandom = argRet.first
        val error = argRet.second
        if (error != null) {
            return Pair(null, error)
        }
        if (serverRandom.isNullOrEmpty()) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        // The new random stays on the view after this call, replacing the one from SipEditView's
        // constructor.
        editText.serverRandom = serverRandom
        return try {
            val result = editText.encryptData
            // Only key is returned here, while handleGetEncryptedValue returns data from the same
            // encryptData.
            Pair(result.key, null)
        } catch (e: CodeException) {
            Pair(null, ChannelResults.buildError(e.code, e.message ?: ""))
        }
    }

    /**
     * An unknown or missing viewId gives invalidParameter; otherwise the keyboard is requested and
     * true is returned.
     */
    private fun handleShow(call: MethodCall): Pair<Boolean?, Map<String, Any>?> {
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editView = ret.first
        if (editView == null) {
            return Pair(null, ChannelResults.invalidParameter())
        } else {
            editView.requestKeyboard()
        }
        return Pair(true, null)
    }

    /**
     * As handleShow, but the keyboard is dismissed.
     */
    private fun handleHide(call: MethodCall): Pair<Boolean?, Map<String, Any>?> {
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editView = ret.first
        if (editView == null) {
            return Pair(null, ChannelResults.invalidParameter())
        } else {
            editView.dismissKeyboard()
        }
        return Pair(true, null)
    }

    /**
     * Same shape as handleShow: an unknown or missing viewId gives invalidParameter; otherwise the
     * field is cleared and true is returned.
     */
    private fun handleClear(call: MethodCall): Pair<Boolean?, Map<String, Any>?> {
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editText = ret.first
        if (editText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        } else {
            editText.clear()
        }
        return Pair(true, null)
    }

    /**
     * Returns only the data part of encryptData. A CodeException keeps its own code.
     */
    private fun handleGetEncryptedValue(call: MethodCall): Pair<String?, Map<String, Any>?> {
        val ret = call.findEditView("viewId")
        if (ret.second != null) {
            return Pair(null, ret.second)
        }
        val editText = ret.first
        if (editText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        return try {
            val result = editText.encryptData
            // No server random is set here, so encryptData reads whatever the view last holds: the
            // constructor default or the value from the last getEncryptedClientRandom call.
            Pair(result.data, null)
        } catch (e: CodeException) {
            Pair(null, ChannelResults.buildError(e.code, e.message ?: ""))
        }
    }

    // Resolves the SIP view whose id is passed under [key]; the second value holds the error result.
    private fun MethodCall.findEditView(key: String): Pair<SecurePatternView?, Map<String, Any>?> {
        // The id argument must be an Int; requireArgument's own error map is passed through
        // unchanged.
        val ret = ChannelResults.requireArgument<Int>(this, key)
        val viewId = ret.first
        val error = ret.second
        if (error != null) {
            return Pair(null, error)
        }
        if (viewId == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        // Only views created by this plugin's factory are found. For example, id 7 that was never
        // created returns null, which becomes invalidParameter.
        val editText = sipEditViewFactory.findEditView(viewId)
        if (editText == null) {
            return Pair(null, ChannelResults.invalidParameter())
        }
        return Pair(editText, null)
    }
}
