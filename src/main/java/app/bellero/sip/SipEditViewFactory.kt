/*
 * Creates a SipEditView for each Flutter view id, gives it the plugin's shared channel, and keeps
 * each view by id so SipPlugin can later find the field through findEditView. The channel must be
 * set before the first create call, or that call throws.
 */
package app.bellero.sip

import android.content.Context
import view.pattern.SecurePatternView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.LinkedHashMap

class SipEditViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    lateinit var channel: MethodChannel

    private var sipViews: MutableMap<Int, SipEditView> = LinkedHashMap()

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val sipEditView = SipEditView(context, viewId, args as Map<String, Any>?)
        // Every view shares the one channel set by SipPlugin, so length events from all fields
        // arrive on it.
        sipEditView.channel = channel
        // A repeated id replaces the earlier view, so lookups reach the most recently created one.
        sipViews[viewId] = sipEditView
        return sipEditView
    }

    fun findEditView(viewId: Int): SecurePatternView? {
        // An unknown id yields null. Otherwise the wrapped view is cast back to SecurePatternView,
        // the type SipEditView.getView returns.
        return sipViews[viewId]?.view as SecurePatternView?
    }
}
