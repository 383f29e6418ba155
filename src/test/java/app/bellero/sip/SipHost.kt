package app.bellero.sip

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import crypto.sip.key.KeyAction
import crypto.sip.view.KeyPanel
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import view.pattern.SecurePatternView

const val CHANNEL = "com.lorvatix.mobile.SIPPlatformView"
const val VIEW_TYPE = "plugins.flutter.io/SIPPlatformView"
/** The key that SipEditView loads by default. */
const val DEFAULT_KEY =
    "d6m3X9XwrIuA0PgDaBETLavznvNo2UaZOVeqmRy0aPqwqHCnL6ub0c7zDn2MfUIVOHl/RbMbK7GUInRpK3B7MA=="

/**
 * SipPlugin attached to the stand-in FlutterEngine of an activity that Robolectric built, with what
 * the Dart side hears. Windows are placed as their gravity and size ask, so that the keyboard sits
 * at the bottom of the screen.
 */
class SipHost {
    val activity: FlutterFragmentActivity
    val heard = mutableListOf<MethodCall>()

    init {
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        activity = Robolectric.buildActivity(FlutterFragmentActivity::class.java).setup().get()
        activity.flutterEngine.setDartListener { _, call -> heard.add(call) }
        activity.flutterEngine.plugins.add(SipPlugin())
    }

    fun close() {
        System.clearProperty("robolectric.windowManager.useRequestedSize")
    }

    fun create(id: Int, pubKey: String = DEFAULT_KEY): SecurePatternView {
        val view = activity.flutterEngine.createPlatformView(
            VIEW_TYPE, id, mapOf("hint" to "password", "pubKey" to pubKey)
        )
        idle()
        return view as SecurePatternView
    }

    /** The reply of a channel call: its value, or "notImplemented". */
    fun call(method: String, args: Map<String, Any?>): Any? {
        var reply: Any? = null
        activity.flutterEngine.callFromDart(CHANNEL, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode"
            }

            override fun notImplemented() {
                reply = "notImplemented"
            }
        })
        idle()
        return reply
    }

    /** The lengths that onSIPInputFieldTextDidChanged sent for a view, in order. */
    fun lengths(viewId: Int): List<Any?> = heard
        .filter { it.method == "onSIPInputFieldTextDidChanged" && it.argument<Int>("viewId") == viewId }
        .map { it.argument<Int>("length") }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The key panel of the keyboard window that is shown, or null. */
    fun panel(): KeyPanel? {
        val global = WindowManagerGlobal.getInstance()
        return global.viewRootNames.mapNotNull { find(global.getRootView(it), KeyPanel::class.java) }
            .firstOrNull { it.isAttachedToWindow }
    }

    fun key(label: String): KeyAction? = panel()?.keyButton?.findKey(label)

    /** Taps the shown keyboard's key with this label, or the function key of this type. */
    fun tap(label: String) {
        val panel = panel() ?: throw AssertionError("no keyboard is shown")
        val key = panel.keyButton.findKey(label) ?: throw AssertionError("no key $label")
        val x = key.keyX + key.keyWidth / 2
        val y = key.keyY + key.keyHeight / 2
        touch(panel, MotionEvent.ACTION_DOWN, x, y)
        touch(panel, MotionEvent.ACTION_UP, x, y)
    }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        idle()
    }

    companion object {
        fun <T : View> find(view: View, type: Class<T>): T? {
            if (type.isInstance(view)) return type.cast(view)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
            }
            return null
        }
    }
}
