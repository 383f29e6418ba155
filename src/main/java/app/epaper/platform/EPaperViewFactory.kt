/*
 * Creates the handwriting platform views and keeps each one under its platform view id, so the
 * plugin can find the view a channel call names.
 */
package app.epaper.platform

import android.content.Context
import android.view.View
import com.lorvatix.mobile.library.epaper.EPaperView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class EPaperViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    private val views: MutableMap<Int, EPaperView> = LinkedHashMap()

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val view = EPaperView(context)
        // A later view created with the same id replaces the earlier one in the map.
        views[viewId] = view
        return object : PlatformView {
            override fun getView(): View = view

            override fun dispose() {}
        }
    }

    /**
     * Returns null for an unknown id.
     */
    fun findView(viewId: Int): EPaperView? = views[viewId]
}
