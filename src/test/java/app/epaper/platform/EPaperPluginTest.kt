/*
 * Drives the e-paper platform view with real touch events and its method channel, then reads back
 * the PNG it returns to see where ink landed. setUp builds MainActivity, has its engine create
 * view id 3 and idles the main looper so the view is laid out before any test touches it. call
 * sends a method as Dart would and returns what the reply handler captured. inkAt fetches the
 * whole image again on each call and returns one pixel's alpha.
 */
package app.epaper.platform

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import com.lorvatix.mobile.cloudsign.cloudsign.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EPaperPluginTest {
    private val channel = "com.lorvatix.mobile.EPaperPlatformView"
    private lateinit var activity: MainActivity
    private lateinit var view: View

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tests send viewId 3 to reach this view; the id 9 used below reaches none.
        view = activity.flutterEngine.createPlatformView("plugins.flutter.io/EPaperPlatformView", 3, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun call(method: String, args: Any?): Any? {
        var reply: Any? = null
        // reply is read as soon as callFromDart returns, so only an answer given during that call
        // is seen; error leaves it null.
        activity.flutterEngine.callFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun inkAt(x: Int, y: Int): Int {
        val data = (call("getImage", mapOf("viewId" to 3)) as Map<*, *>)["data"] as String
        val png = Base64.decode(data, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(view.width, bitmap.width)
        // 255 means ink at that pixel and 0 a transparent, untouched background.
        return Color.alpha(bitmap.getPixel(x, y))
    }

    @Test
    fun aStrokeGivesInkWhereItWentAndClearGivesABlankImage() {
        touch(MotionEvent.ACTION_DOWN, 20f, 40f)
        touch(MotionEvent.ACTION_MOVE, 120f, 40f)
        // The stroke runs along y 40 from x 20 through 120 to 300, so x 70 and 290 lie between
        // recorded points: ink there shows segments are joined, not just dotted.
        touch(MotionEvent.ACTION_UP, 300f, 40f)

        assertEquals(255, inkAt(70, 40))
        assertEquals(255, inkAt(290, 40))
        // Nothing 50 pixels below the line bounds the stroke's width.
        assertEquals(0, inkAt(70, 90))

        assertEquals(mapOf("data" to true), call("clear", mapOf("viewId" to 3)))
        assertEquals(0, inkAt(70, 40))
    }

    @Test
    fun aTapLeavesADot() {
        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(MotionEvent.ACTION_UP, 50f, 50f)
        assertEquals(255, inkAt(50, 50))
        // A tap with no move still inks its own pixel but reaches less than 10 pixels sideways.
        assertEquals(0, inkAt(60, 50))
    }

    @Test
    fun unknownViewsAndMissingIdsAreErrors() {
        // 0x22701001 is the code ChannelResults.invalidParameter carries; a call without arguments
        // gets another code, and an unknown method goes to notImplemented rather than an error
        // map.
        assertEquals(0x22701001, (call("getImage", mapOf("viewId" to 9)) as Map<*, *>)["errorCode"])
        assertEquals(0x22701003, (call("clear", null) as Map<*, *>)["errorCode"])
        assertEquals("notImplemented", call("undo", mapOf("viewId" to 3)))
    }
}
