/*
 * Builds one PdfPlatformView for each Flutter view id, casting the creation args to a string-keyed
 * map, and records each view by its id.
 */
package app.bellero.pdf

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.LinkedHashMap

class PdfViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Insertion-ordered map from view id to view; a repeated id replaces the earlier entry.
     */
    private var pdfViews: MutableMap<Int, PdfPlatformView> = LinkedHashMap()


    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // A null args passes this cast and gives a view with no file loaded; args that are not a
        // Map make the cast throw.
        val pdfView = PdfPlatformView(context, viewId, args as Map<String, Any>?)
        pdfViews[viewId] = pdfView
        return pdfView
    }
}
