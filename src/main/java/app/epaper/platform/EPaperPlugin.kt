/*
 * Connects Flutter to the handwriting views. On attach it registers a view factory under the
 * platform view type and opens a method channel whose calls arrive at onMethodCall. Each command
 * names its view by viewId, and handle looks that id up in the same factory that created the view.
 * handle then runs the command and wraps its value with ChannelResults.buildSuccess.
 */
package app.epaper.platform

import com.lorvatix.mobile.cloudsign.cloudsign.ChannelResults
import com.lorvatix.mobile.library.epaper.EPaperView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Runs e-paper commands from Flutter. Every reply goes through result.success, and errors are
 * sent as result maps, as SipPlugin does.
 */
class EPaperPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var ePaperViewFactory: EPaperViewFactory

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The same factory instance both creates the views and serves the lookups in handle, so a
        // view made by any other factory could not be found by id.
        ePaperViewFactory = EPaperViewFactory()
        binding.platformViewRegistry.registerViewFactory(
                "plugins.flutter.io/EPaperPlatformView",
                ePaperViewFactory
        )
        channel = MethodChannel(binding.binaryMessenger, "com.lorvatix.mobile.EPaperPlatformView")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Failures from handle come back as maps rather than exceptions, so both commands still
        // reply through success.
        when (call.method) {
            "clear" -> result.success(handle(call) { it.clear(); true })
            "getImage" -> result.success(handle(call) { ChannelResults.bitmapToBase64(it.toBitmap()) })
            else -> result.notImplemented()
        }
    }

    // Runs [action] on the view whose id is passed as viewId; an unknown id is invalidParameter.
    private fun handle(call: MethodCall, action: (EPaperView) -> Any): Map<String, Any> {
        // The result pairs the argument in first with an optional ready-made error map in second;
        // when second is set, it is returned as the reply and first is never read.
        val viewIdR = ChannelResults.requireArgument<Int>(call, "viewId")
        viewIdR.second?.let { return it }
        val view = ePaperViewFactory.findView(viewIdR.first!!) ?: return ChannelResults.invalidParameter()
        return ChannelResults.buildSuccess(action(view))
    }
}
