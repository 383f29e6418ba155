/*
 * Connects the PDF view to a Flutter engine. On attach it registers a PdfViewFactory under a view
 * type string and opens a method channel, and on detach it removes that channel's handler. Every
 * call on the channel is answered with notImplemented, so the view is set up only through its
 * creation args.
 */
package app.bellero.pdf

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PdfPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var belleRoPDFViewFactory: PdfViewFactory

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        belleRoPDFViewFactory = PdfViewFactory()
        // The Flutter side must create views with this exact view type string; for each one, the
        // factory builds a PdfPlatformView.
        binding.platformViewRegistry.registerViewFactory(
                "plugins.flutter.io/BelleRoPDFPlatformView",
                belleRoPDFViewFactory
        )
        channel =
                MethodChannel(binding.binaryMessenger, "com.lorvatix.mobile.BelleRoPDFPlatformView")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            else -> result.notImplemented()
        }
    }

}
