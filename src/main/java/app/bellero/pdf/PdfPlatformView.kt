/*
 * Wraps a PDF viewer as a Flutter platform view. The viewer is created in the constructor, and
 * when creation args are present the file named by their filePath entry is loaded into it with
 * swiping enabled; getView returns that one instance each time.
 */
package app.bellero.pdf

import android.content.Context
import android.view.View
import com.lorvatix.mobile.pdfreader.CFCAPDFView
import io.flutter.plugin.platform.PlatformView
import java.io.File

class PdfPlatformView(context: Context?, viewId: Int, args: Map<String, Any>?) : PlatformView {

    private var pdfView: CFCAPDFView

    init {
        pdfView = CFCAPDFView(context)
        if (args != null) {
            // When args is non-null, filePath must be present and a String, or this cast throws
            // while the view is being built.
            val path = args["filePath"] as String
            CFCAPDFView.fromFile(File(path))
                    .enableSwipe(true)
                    .load(pdfView)
        }
    }

    override fun getView(): View {
        return pdfView;
    }

    override fun dispose() {
    }
}
