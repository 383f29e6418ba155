package app.selnoza.platform

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Registered by MainActivity; it serves no channel or view yet.
 */
class SelnoZaPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
