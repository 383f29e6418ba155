package com.lorvatix.mobile.pdfreader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.bellero.pdf.PdfPlugin
import com.lorvatix.mobile.pdfreader.a.RenderManager
import io.flutter.embedding.android.FlutterFragmentActivity
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Pages of the test PDFs: 200 x 300 points, a black bar across the top, a coloured block below. */
val PAGE = PDRectangle(200f, 300f)
val PAGE_COLOURS = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE)

/** Writes a PDF of [pages] pages; [extra] adds to it before it is saved, encrypted with [password]. */
fun makePdf(pages: Int = 3, password: String? = null, extra: (PDDocument) -> Unit = {}): File {
    val file = Files.createTempFile("doc", ".pdf").toFile()
    PDDocument().use { doc ->
        repeat(pages) { i ->
            val page = PDPage(PAGE)
            doc.addPage(page)
            PDPageContentStream(doc, page).use { content ->
                content.setNonStrokingColor(Color.BLACK)
                content.addRect(20f, 250f, 160f, 30f)
                content.fill()
                content.setNonStrokingColor(PAGE_COLOURS[i % PAGE_COLOURS.size])
                content.addRect(40f, 20f, 120f, 100f)
                content.fill()
            }
        }
        extra(doc)
        if (password != null) {
            doc.protect(StandardProtectionPolicy("owner-$password", password, AccessPermission())
                .apply { encryptionKeyLength = 128 })
        }
        doc.save(file)
    }
    return file
}

/** An activity with the Flutter engine stand-in, the PDF plugin attached. */
fun pdfActivity(): FlutterFragmentActivity {
    val activity = Robolectric.buildActivity(FlutterFragmentActivity::class.java).setup().get()
    activity.flutterEngine.plugins.add(PdfPlugin())
    return activity
}

/** A PdfPlatformView made by the engine for [file], as the Dart side asks for one. */
fun platformView(activity: FlutterFragmentActivity, file: File, id: Int = 1): CFCAPDFView =
    activity.flutterEngine.createPlatformView(
        "plugins.flutter.io/BelleRoPDFPlatformView", id, mapOf("filePath" to file.path)
    ) as CFCAPDFView

/** A view placed in the activity's content, to be loaded by a test's own Configurator. */
fun emptyView(activity: FlutterFragmentActivity, id: Int = 1): CFCAPDFView =
    activity.flutterEngine.createPlatformView("plugins.flutter.io/BelleRoPDFPlatformView", id, null)
            as CFCAPDFView

/** Runs the main looper, 16 ms a step, while background work goes on, until [done]. */
fun settle(timeoutMs: Long = 30_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(5)
    }
}

/** No render task is queued or running. */
fun renderIdle(): Boolean {
    val manager = RenderManager.INSTANCE ?: return true
    synchronized(manager.inFlight) { if (manager.inFlight.isNotEmpty()) return false }
    synchronized(manager.waitingByKey) { return manager.waitingByKey.isEmpty() }
}

/** Waits until the view shows its document and every tile asked for has come in. */
fun settleRendered(view: CFCAPDFView) =
    settle { view.isPdfLoaded && view.pageCache.getPages().isNotEmpty() && renderIdle() }

fun draw(view: View): Bitmap {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** True when the pixel is near black. */
fun isInk(pixel: Int) = android.graphics.Color.red(pixel) < 60 &&
        android.graphics.Color.green(pixel) < 60 && android.graphics.Color.blue(pixel) < 60

/** Each channel of [actual] within [tolerance] of [expected]'s. */
fun assertColour(expected: Int, actual: Int, tolerance: Int = 6) {
    for (shift in listOf(24, 16, 8, 0)) {
        val difference = Math.abs((expected ushr shift and 0xFF) - (actual ushr shift and 0xFF))
        check(difference <= tolerance) { "expected %08x, was %08x".format(expected, actual) }
    }
}

/**
 * Sends a touch gesture: down at the first point, moves through the others [stepMs] apart, up at
 * the last [holdMs] later. A hold lets the finger stop first, so the gesture is no fling.
 */
fun drag(view: View, vararg points: Pair<Float, Float>, stepMs: Long = 10, holdMs: Long = 0) {
    val down = SystemClock.uptimeMillis()
    var time = down
    fun send(action: Int, p: Pair<Float, Float>) {
        val event = MotionEvent.obtain(down, time, action, p.first, p.second, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
    send(MotionEvent.ACTION_DOWN, points.first())
    for (p in points.drop(1)) {
        time += stepMs
        send(MotionEvent.ACTION_MOVE, p)
    }
    if (holdMs > 0) {
        time += holdMs
        send(MotionEvent.ACTION_MOVE, points.last())
    }
    send(MotionEvent.ACTION_UP, points.last())
}

/** Two fingers on a horizontal line through [y], moving apart from [from] to [to] pixels. */
fun pinch(view: View, y: Float, from: Float, to: Float) {
    val down = SystemClock.uptimeMillis()
    val cx = view.width / 2f
    val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    fun send(action: Int, time: Long, span: Float, count: Int) {
        val coords = Array(count) {
            MotionEvent.PointerCoords().apply { x = cx + (if (it == 0) -span else span) / 2; this.y = y; pressure = 1f; size = 1f }
        }
        val event = MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
    send(MotionEvent.ACTION_DOWN, down, from, 1)
    send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down + 10, from, 2)
    for (step in 1..10) {
        send(MotionEvent.ACTION_MOVE, down + 10 + step * 20, from + (to - from) * step / 10, 2)
    }
    send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down + 300, to, 2)
    send(MotionEvent.ACTION_UP, down + 310, to, 1)
}

/** A single tap; the gesture detector confirms it once the double-tap timeout has passed. */
fun tap(view: View, x: Float, y: Float) {
    drag(view, x to y)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}
