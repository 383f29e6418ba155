package com.lorvatix.mobile.pdfreader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import com.lorvatix.mobile.pdfreader.a.CacheConfig
import com.lorvatix.mobile.pdfreader.a.CacheDispatcher
import com.lorvatix.mobile.pdfreader.a.DiskMemoryPageCache
import com.lorvatix.mobile.pdfreader.a.RenderTask
import com.lorvatix.mobile.pdfreader.a.ResultDelivery
import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignedSignatureWidget
import com.lorvatix.mobile.pdfreader.core.CFCAPDFUnsignedSignatureWidget
import com.lorvatix.mobile.pdfreader.exception.PasswordRequiredException
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener
import com.lorvatix.mobile.pdfreader.util.Result
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FilterInputStream
import java.io.IOException
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewerTest {

    @Test
    fun platformViewShowsThePagesOfItsFile() {
        val activity = pdfActivity()
        val view = platformView(activity, makePdf(pages = 3))
        settleRendered(view)

        assertEquals(3, view.pageCount)
        // A tile of page 0 has the black bar where the page has it, and white paper beside it.
        val tile = view.pageCache.getPages().first { it.pageInfo.page == 0 && it.pageInfo.patch.top == 0 }
        val bitmap = tile.renderedBitmap
        // The page is 200 points wide, so scale is tile pixels per point: a tile 400 pixels wide
        // gives 2, which puts the page point (100, 35) at pixel (200, 70).
        val scale = bitmap.width / 200f
        assertTrue(isInk(bitmap.getPixel((100 * scale).toInt(), (35 * scale).toInt())))
        assertEquals(Color.WHITE, bitmap.getPixel((100 * scale).toInt(), (5 * scale).toInt()))

        // The view drawn into a picture shows the first page: the bar at its place on the screen.
        val picture = draw(view)
        // The folder is made first because outputStream fails with FileNotFoundException when the
        // parent is missing; the PNG is written for looking at, and nothing in the test reads it
        // back.
        File("target").mkdirs()
        File("target/pdf-view.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bar = view.toViewPoint(0, 100f, 35f, false)
        assertTrue(isInk(picture.getPixel(bar.x.toInt(), bar.y.toInt())))

        // A new size lays the pages out again: a page 200 points wide fits a view 100 pixels wide at zoom 0.5.
        view.layout(0, 0, 100, 150)
        settleRendered(view)
        // The optimal zoom is view width over page width: 100 / 200 = 0.5.
        assertEquals(0.5f, view.pdfDocument.getOptimalZoom(0), 0.001f)
    }

    @Test
    fun dragScrollsFlingFlingsAndTheListenersHearIt() {
        val view = emptyView(pdfActivity())
        val loaded = mutableListOf<Int>()
        val changes = mutableListOf<Int>()
        val scrolls = mutableListOf<Pair<Float, Boolean>>()
        // onLoad hears the page count, onPageChange the page number, and onPageScroll a position
        // with a flag saying whether the end is reached; each is recorded in order for the checks.
        CFCAPDFView.fromFile(makePdf(pages = 3)).enableSwipe(true)
            .onLoad { loaded += it }
            .onPageChange { page, _ -> changes += page }
            .onPageScroll { _, position, atEnd -> scrolls += position to atEnd }
            .load(view)
        settleRendered(view)
        // The load is heard once, and the first page is reported as a change even though nothing
        // has moved yet.
        assertEquals(listOf(3), loaded)
        assertEquals(listOf(0), changes)

        // Two slow drags of 350 pixels each move the content up by 700, into page 1.
        drag(view, 160f to 380f, 160f to 260f, 160f to 140f, 160f to 30f, holdMs = 300)
        drag(view, 160f to 380f, 160f to 260f, 160f to 140f, 160f to 30f, holdMs = 300)
        settleRendered(view)
        assertEquals(-700f, view.currentYOffset, 2f)
        assertEquals(listOf(0, 1), changes)
        // A position strictly inside 0..1 shows that the scroll is reported as a fraction of the
        // document, here partway through.
        assertTrue(scrolls.last().first in 0.01f..0.99f)

        // A quick upward swipe flings the document on to its end, on page 2.
        drag(view, 160f to 380f, 160f to 300f, 160f to 220f, stepMs = 8)
        // The end offset is the view height minus the document height, so it is negative: a view
        // 400 pixels high over a document 1000 pixels long ends at -600.
        settle { view.currentYOffset == view.height - view.pdfDocument.getDocumentSize(true) && renderIdle() }
        assertEquals(2, changes.last())
        // At the end the position is exactly 1 and the flag is true.
        assertEquals(1f to true, scrolls.last())
    }

    @Test
    fun aFlingFromTheTopCarriesOnToTheEnd() {
        val view = platformView(pdfActivity(), makePdf(pages = 3))
        settleRendered(view)
        drag(view, 160f to 380f, 160f to 300f, 160f to 220f, stepMs = 8)
        // Five seconds on the looper clock give the fling animation time to run out before the
        // offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        settleRendered(view)
        assertEquals(view.height - view.pdfDocument.getDocumentSize(true), view.currentYOffset, 1f)
    }

    @Test
    fun horizontalSinglePageSwipesFromPageToPage() {
        val view = emptyView(pdfActivity())
        val changes = mutableListOf<Int>()
        CFCAPDFView.fromFile(makePdf(pages = 3)).enableSwipe(true)
            .setReadStyle(CFCAPDFView.READ_HORIZONTAL_SINGLE)
            .onPageChange { page, _ -> changes += page }
            .load(view)
        settleRendered(view)
        // Page 0 fills the view's height, centred across.
        val topLeft = view.toViewPoint(0, 0f, 0f, false)
        assertEquals(0f, topLeft.y, 1f)

        // A leftward swipe of 160 pixels in fast steps moves on to the next page.
        drag(view, 300f to 200f, 220f to 200f, 140f to 200f, stepMs = 8)
        settleRendered(view)
        assertEquals(1, view.currentPage)
        assertEquals(1, changes.last())
        // The x offset ends at minus page 1's offset without its margin, so the view sits exactly
        // at page 1's start.
        assertEquals(-view.pdfDocument.getPageOffsetWithoutMargin(1, false), view.currentXOffset, 1f)
    }

    @Test
    fun doubleTapAndPinchZoom() {
        val view = platformView(pdfActivity(), makePdf(pages = 3))
        settleRendered(view)

        // Two one-point touches 100 ms apart make a double tap; settle then waits for zoom 1.5
        // with rendering finished.
        drag(view, 160f to 100f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        drag(view, 160f to 100f)
        settle { view.zoom == 1.5f && renderIdle() }
        // Tiles rendered at the new zoom come in for what is shown.
        assertTrue(view.pageCache.getPages().any { it.pageInfo.zoom == 1.5f })
        // A view point turns back into the document point shown there, in the page's units.
        val bar = view.toViewPoint(0, 100f, 35f, false)
        val point = view.toDocumentPoint(bar.x, bar.y)
        assertEquals(listOf(100, 35, 200), listOf(point.x, point.y, point.pageWidth).map { Math.round(it) })

        // The pinch from 180 to 300 must raise zoom by more than 30% over 1.5.
        pinch(view, 200f, 180f, 300f)
        settleRendered(view)
        assertTrue(view.zoom > 1.5f * 1.3f)

        pinch(view, 200f, 300f, 180f)
        pinch(view, 200f, 300f, 180f)
        settleRendered(view)
        // Two pinches back from 300 to 180 must land on exactly 1, so zoom does not go below 1
        // here.
        assertEquals(1f, view.zoom, 0.001f)
    }

    @Test
    fun passwordOpensAProtectedFileWhileNoneOrAWrongOneIsAnError() {
        val file = makePdf(pages = 2, password = "secret")
        assertEquals(2 to null, load(file, "secret"))
        val wrong = load(file, "guess").second
        assertTrue(wrong is PasswordRequiredException)
        // A wrong password and a missing one both give PasswordRequiredException; only their
        // messages tell them apart.
        assertEquals("Password is wrong", wrong!!.message)
        val missing = load(file, null).second
        assertTrue(missing is PasswordRequiredException)
        assertEquals("Password is required", missing!!.message)

        val notPdf = File.createTempFile("doc", ".pdf").apply { writeText("no PDF here") }
        // Text in place of a PDF gives an IOException, and a path that doesn't exist gives the
        // narrower FileNotFoundException.
        assertTrue(load(notPdf, null).second is IOException)
        assertTrue(load(File(notPdf.path + ".gone"), null).second is FileNotFoundException)

        // A view that showed the protected file opens a plain one next without a password.
        val view = emptyView(pdfActivity())
        assertEquals(2 to null, load(file, "secret", view))
        // The same view, after using a password, opens a plain file with null, so nothing of the
        // earlier password carries over as a requirement.
        assertEquals(3 to null, load(makePdf(pages = 3), null, view))
        settleRendered(view)
    }

    /** Loads [file] into [view], a new one unless given; the page count heard, or the error. */
    private fun load(file: File, password: String?, view: CFCAPDFView = emptyView(pdfActivity())): Pair<Int?, Throwable?> {
        var pages: Int? = null
        var error: Throwable? = null
        CFCAPDFView.fromFile(file).enableSwipe(true).password(password)
            .onLoad { pages = it }.onError { error = it }.load(view)
        // settle waits for whichever of the two callbacks comes first.
        settle { pages != null || error != null }
        return pages to error
    }

    @Test
    fun reservedFieldsAreShadedAndATapReachesTheWidgetListener() {
        // Page 0 holds an unsigned field at x 20..100 and a signed one at x 110..180, y 100..160.
        val file = makePdf(pages = 1) { doc ->
            val form = PDAcroForm(doc)
            doc.documentCatalog.acroForm = form
            for ((left, signed) in listOf(20f to false, 110f to true)) {
                val field = PDSignatureField(form)
                val widget = field.widgets[0]
                // PDF y runs up from the bottom, so y 140..200 here lies at 100..160 from the top
                // of a page 300 points tall. Widths of 80 and 70 give x ranges of 20..100 and
                // 110..180.
                widget.rectangle = PDRectangle(left, 140f, if (signed) 70f else 80f, 60f)
                widget.page = doc.getPage(0)
                doc.getPage(0).annotations.add(widget)
                // The PDSignature value is what makes the second field a signed one.
                if (signed) field.value = PDSignature()
                form.fields.add(field)
            }
        }
        val view = emptyView(pdfActivity())
        val heard = mutableListOf<String>()
        CFCAPDFView.fromFile(file).enableSwipe(true)
            .onSignatureWidgetClicked(object : OnWidgetClickedListener {
                override fun onSignatureWidgetsClicked(
                    event: MotionEvent, page: Int,
                    signedWidgets: List<CFCAPDFSignedSignatureWidget>,
                    unsignedWidgets: List<CFCAPDFUnsignedSignatureWidget>
                ) {
                    // single() fails the test if a tap reports no widget or more than one.
                    val widget = (signedWidgets + unsignedWidgets).single()
                    heard += "page $page signed ${signedWidgets.size} unsigned ${unsignedWidgets.size} " +
                            "${widget.left.toInt()},${widget.top.toInt()},${widget.right.toInt()},${widget.bottom.toInt()}"
                }

                override fun onNormalWidgetsClicked(event: MotionEvent, page: Int) {
                    heard += "page $page normal"
                }
            })
            .load(view)
        settleRendered(view)

        val tile = view.pageCache.getPages().first { it.pageInfo.patch.top == 0 }.renderedBitmap
        val scale = tile.width / 200f
        // Inside the unsigned field the paper is shaded grey, 0xFFA1A1A1, while inside the signed
        // one it stays white.
        assertColour(0xFFA1A1A1.toInt(), tile.getPixel((60 * scale).toInt(), (130 * scale).toInt()))
        assertEquals(Color.WHITE, tile.getPixel((145 * scale).toInt(), (130 * scale).toInt()))

        // The taps fall inside the unsigned field, then inside the signed one, then at (100, 200)
        // below both; that last tap reaches onNormalWidgetsClicked.
        for ((x, y) in listOf(60f to 130f, 145f to 130f, 100f to 200f)) {
            val point = view.toViewPoint(0, x, y, false)
            tap(view, point.x, point.y)
        }
        // The listener reports widget bounds in view pixels, so the expected strings are built
        // from corners mapped with toViewPoint and cut to Int in the same way.
        val unsignedTopLeft = view.toViewPoint(0, 20f, 100f, false)
        val unsignedBottomRight = view.toViewPoint(0, 100f, 160f, false)
        val signedTopLeft = view.toViewPoint(0, 110f, 100f, false)
        val signedBottomRight = view.toViewPoint(0, 180f, 160f, false)
        assertEquals(
            listOf(
                "page 0 signed 0 unsigned 1 ${unsignedTopLeft.x.toInt()},${unsignedTopLeft.y.toInt()}," +
                        "${unsignedBottomRight.x.toInt()},${unsignedBottomRight.y.toInt()}",
                "page 0 signed 1 unsigned 0 ${signedTopLeft.x.toInt()},${signedTopLeft.y.toInt()}," +
                        "${signedBottomRight.x.toInt()},${signedBottomRight.y.toInt()}",
                "page 0 normal"
            ), heard
        )
    }

    @Test
    fun diskCacheReturnsAStoredTile() {
        // A fresh temporary directory keeps out tiles from earlier runs, and it is what the
        // reopened cache reads from.
        val config = CacheConfig(RuntimeEnvironment.getApplication(), "tiles")
        config.directory = Files.createTempDirectory("tiles").toFile()
        val tile = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val page = CFCAPDFPage.newInstance(
            CFCAPDFPageInfo(200, 300, 1, Rect(10, 20, 50, 50), 1.5f), arrayOf(RectF(1f, 2f, 3f, 4f)), tile
        )
        val cache = DiskMemoryPageCache(config)
        cache.init()
        cache.put("k1", page)

        // A cache opened again over the same directory still has it.
        val reopened = DiskMemoryPageCache(config)
        reopened.init()
        val back = reopened.get("k1")!!
        assertEquals(page.pageInfo, back.pageInfo)
        assertEquals(1.5f, back.pageInfo.zoom)
        assertEquals(RectF(1f, 2f, 3f, 4f), back.fixedWidgets.single())
        assertEquals(40, back.renderedBitmap.width)
        assertColour(Color.RED, back.renderedBitmap.getPixel(20, 15))
        // An unknown key gives null, and so does k1 after remove.
        assertNull(reopened.get("k2"))
        reopened.remove("k1")
        assertNull(reopened.get("k1"))

        // A stream that hands out one byte a read gives the same page back.
        val bytes = ByteArrayOutputStream().also { page.writeToStream(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Capping every read at one byte makes readFromStream gather the page across many short
        // reads; a reader that took one read as complete would come back short.
        val read = CFCAPDFPage.readFromStream(object : FilterInputStream(ByteArrayInputStream(bytes)) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 1))
        })
        assertEquals(1.5f, read.pageInfo.zoom)
        assertEquals(RectF(1f, 2f, 3f, 4f), read.fixedWidgets.single())
    }

    @Test
    fun aCorruptCacheEntryIsDeliveredAsAnError() {
        val config = CacheConfig(RuntimeEnvironment.getApplication(), "tiles")
        config.directory = Files.createTempDirectory("tiles").toFile()
        // The task's cacheKey names the entry file, so writing that file plants the entry the
        // dispatcher will look up.
        val task = RenderTask(CFCAPDFDocument().apply { setFileHash("AB") },
            CFCAPDFPageInfo(200, 300, 0, Rect(0, 0, 200, 300), 1f), null)
        // The entry holds a page's header and no image.
        File(config.directory, task.cacheKey).writeBytes(ByteArray(40))
        val results = LinkedBlockingQueue<Result<*>>()
        // The first queue holds only this task, and the ResultDelivery puts each delivered result
        // on results.
        val dispatcher = CacheDispatcher(DiskMemoryPageCache(config), LinkedBlockingQueue(listOf(task)),
            LinkedBlockingQueue(), ResultDelivery { _, result -> results.add(result) })
        dispatcher.start()
        // poll waits up to 10 seconds and gives null if nothing was delivered, which fails the
        // check below.
        val result = results.poll(10, TimeUnit.SECONDS)
        // quit is set by reflection before the interrupt, so the dispatcher thread finds it set
        // once woken.
        ReflectionHelpers.setField(dispatcher, "quit", true)
        dispatcher.interrupt()
        // The bad entry must come back as a failed Result, not as a success and not as silence.
        assertTrue(result != null && !result.isSuccess)
    }
}
