package com.lorvatix.mobile.cloudsign.cloudsign

import io.flutter.embedding.android.l_2
import io.flutter.embedding.engine.FlutterEngine
import app.epaper.platform.EPaperPlugin
import app.selnoza.platform.SelnoZaPlugin
import app.bellero.operation.HkePlugin
import app.bellero.pdf.PdfPlugin
import app.bellero.sip.SipPlugin

/**
 * Only HkePlugin receives this activity; the other plugins are built without arguments.
 */
class MainActivity : l_2() {

    override fun h(flutterEngine: FlutterEngine) {
        super.h(flutterEngine)

        flutterEngine.o().h(HkePlugin(this))
        flutterEngine.o().h(SipPlugin())
        flutterEngine.o().h(SelnoZaPlugin())
        flutterEngine.o().h(EPaperPlugin())
        flutterEngine.o().h(PdfPlugin())
    }
}
