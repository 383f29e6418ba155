/*
 * Hosts the Flutter engine in a fragment activity. After super applies the default configuration,
 * it adds five platform plugins to the engine, and only HkePlugin receives the activity itself.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import app.epaper.platform.EPaperPlugin
import app.selnoza.platform.SelnoZaPlugin
import app.bellero.operation.HkePlugin
import app.bellero.pdf.PdfPlugin
import app.bellero.sip.SipPlugin

class MainActivity : FlutterFragmentActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        flutterEngine.plugins.add(HkePlugin(this))
        flutterEngine.plugins.add(SipPlugin())
        flutterEngine.plugins.add(SelnoZaPlugin())
        flutterEngine.plugins.add(EPaperPlugin())
        flutterEngine.plugins.add(PdfPlugin())
    }
}
