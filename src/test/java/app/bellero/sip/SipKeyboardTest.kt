/*
 * Keyboard tests on SecurePatternView through SipHost. show taps the field so that the keyboard
 * window opens, host.tap presses a key at its centre, and the checks read the masked text and the
 * lengths the Dart listener heard. They cover the number, decimal, identity and qwert layouts,
 * every way of hiding, FLAG_SECURE, shuffled keys, input regexes, the dark theme and key bubble,
 * and a native-graphics draw checked pixel by pixel. Each test gets a fresh SipHost, and tearDown
 * clears the window-size property that SipHost sets.
 */
package app.bellero.sip

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import app.keyboard.DecimalInputFilter
import crypto.sip.CharsetMode
import crypto.sip.KeyboardType
import crypto.sip.ThemeColor
import crypto.sip.view.KeyPreview
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import secure.keyboard.view.SipEditText
import view.pattern.DefaultPatternView
import view.pattern.SecurePatternView
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SipKeyboardTest {
    /**
     * JUnit makes a new instance per test, so every test gets its own activity, engine and heard
     * list.
     */
    private val host = SipHost()

    /**
     * Clears the system property so that the requested-size window placement does not outlive this
     * test.
     */
    @After
    fun tearDown() = host.close()

    /**
     * A down and up at (10, 10) inside the field. host.touch idles after each event, so the
     * keyboard window exists once this returns.
     */
    private fun show(view: android.view.View) {
        host.touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        host.touch(view, MotionEvent.ACTION_UP, 10f, 10f)
    }

    @Test
    fun numberKeyboardTypesMaskedDigitsUpToSixDeletesAndClears() {
        val view = host.create(1)
        show(view)
        assertTrue(view.isKeyboardShowing)
        assertNotNull(host.key("0"))

        // delete after the third digit leaves two. Typing stops at six characters, so 7 and 8
        // change nothing and send no length, which gives 1, 2, 3, 2, 3, 4, 5, 6.
        for (label in listOf("1", "2", "3", "delete", "4", "5", "6", "7", "8")) host.tap(label)

        assertEquals("••••••", view.text.toString())
        assertEquals(listOf(1, 2, 3, 2, 3, 4, 5, 6), host.lengths(1))

        // clear empties the field and sends a length of 0, which is why the last two lengths are 0
        // and then 1 after typing 9.
        assertEquals(mapOf("data" to true), host.call("clear", mapOf("viewId" to 1)))
        assertEquals("", view.text.toString())
        host.tap("9")
        assertEquals("•", view.text.toString())
        assertEquals(listOf(0, 1), host.lengths(1).takeLast(2))

        // A held delete key repeats after 400 ms, every 80 ms, and deletes once more on release.
        for (label in listOf("1", "2", "3", "4")) host.tap(label)
        val panel = host.panel()!!
        val delete = host.key("delete")!!
        // Five characters are typed at this point. The press lands 5 px inside the delete key, and
        // advancing the clock 500 ms fires repeats at 400 and 480 ms, leaving three.
        host.touch(panel, MotionEvent.ACTION_DOWN, delete.keyX + 5, delete.keyY + 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("•••", view.text.toString())
        // The release deletes one more, so three becomes two.
        host.touch(panel, MotionEvent.ACTION_UP, delete.keyX + 5, delete.keyY + 5)
        assertEquals("••", view.text.toString())
    }

    @Test
    fun keyboardShowsWithToolbarAndHidesOnHideOutsideTouchDoneAndBack() {
        val view = host.create(1)
        // Creating the view does not open the keyboard.
        assertNull(host.panel())

        // Focus alone shows the keyboard, with no touch needed.
        view.requestFocus()
        host.idle()
        val root = host.panel()!!.rootView
        // The first TextView in the keyboard window is the done button of the toolbar.
        val done = SipHost.find(root, TextView::class.java)!!
        assertEquals("完成", done.text.toString())

        assertEquals(mapOf("data" to true), host.call("hide", mapOf("viewId" to 1)))
        assertNull(host.panel())
        assertEquals(mapOf("data" to true), host.call("show", mapOf("viewId" to 1)))
        assertNotNull(host.panel())

        // A touch outside the keyboard hides it only above the keyboard and off the field.
        val field = IntArray(2).also { view.getLocationOnScreen(it) }
        // The keyboard window's root is the panel's parent, and it is the view that receives
        // ACTION_OUTSIDE.
        val keyboardRoot = host.panel()!!.parent as android.view.View
        // 10 px below the field's top counts as on the field, so the keyboard stays; 10 px above
        // it hides the keyboard.
        host.touch(keyboardRoot, MotionEvent.ACTION_OUTSIDE, 10f, field[1] + 10f)
        assertTrue(view.isKeyboardShowing)
        host.touch(keyboardRoot, MotionEvent.ACTION_OUTSIDE, 10f, field[1] - 10f)
        assertFalse(view.isKeyboardShowing)
        assertNull(host.panel())

        show(view)
        // Clicking the done button hides the keyboard.
        SipHost.find(host.panel()!!.rootView, TextView::class.java)!!.performClick()
        host.idle()
        assertNull(host.panel())

        show(view)
        // Back must go through the pre-IME path, and a down and up pair is sent before the
        // keyboard closes.
        view.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        view.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        host.idle()
        assertNull(host.panel())
        assertFalse(view.isKeyboardShowing)
    }

    @Test
    fun activityWindowIsSecureWhileTheKeyboardShowsAndAContextWithoutActivityStillShowsIt() {
        val view = host.create(1)
        // Infix and binds tighter than !=, so this tests the masked FLAG_SECURE bit against 0.
        fun secure() = host.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        show(view)
        assertTrue(secure())
        view.dismissKeyboard()
        assertFalse(secure())

        // A context that wraps another wrapper, not an activity, leaves the window flags alone.
        val wrapped = SecurePatternView(ContextWrapper(ContextWrapper(host.activity)))
        // The wrapped view is never attached to the activity, yet requestKeyboard still opens the
        // keyboard.
        wrapped.requestKeyboard()
        host.idle()
        assertTrue(wrapped.isKeyboardShowing)
        wrapped.dismissKeyboard()
        assertFalse(wrapped.isKeyboardShowing)
    }

    @Test
    fun hoverOnDoneSendsNoAccessibilityEventWhileAccessibilityIsOff() {
        show(host.create(1))
        val done = SipHost.find(host.panel()!!.rootView, TextView::class.java)!!
        // Mouse-sourced hover enter and exit on the done button.
        for (action in listOf(MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT)) {
            val event = MotionEvent.obtain(0, 0, action, 5f, 5f, 0)
            event.source = InputDevice.SOURCE_MOUSE
            done.dispatchGenericMotionEvent(event)
        }
        val manager = host.activity.getSystemService(AccessibilityManager::class.java)
        // With accessibility off, no accessibility event is recorded, and the keyboard is gone
        // afterwards.
        assertTrue(shadowOf(manager).sentAccessibilityEvents.isEmpty())
        assertNull(host.panel())
    }

    @Test
    fun gridViewDrawsWithAnInvalidGridNumberAndWithTextTypedBeforeItsFirstDraw() {
        // Measures, lays out and draws at exactly 600 by 100, so onDraw runs without any window.
        fun draw(view: View) {
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 600, 100)
            view.draw(Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)))
        }
        val small = DefaultPatternView(host.activity)
        // Grid number 3 is the invalid value; drawing must still succeed.
        small.setGridNumber(3)
        draw(small)

        val typed = DefaultPatternView(host.activity)
        typed.setGridNumber(6)
        // Typing happens before the first draw; the test only requires that the draw then
        // completes.
        typed.requestKeyboard()
        host.idle()
        host.tap("1")
        host.tap("2")
        draw(typed)
    }

    @Test
    fun decimalFilterKeepsTheLimitsItIsGiven() {
        // With limits 2 and 1, a third digit after "12" is refused, and so is a second decimal
        // after "12.5".
        val filter = DecimalInputFilter(2, 1)
        val field = SipEditText(host.activity)
        field.setText("12")
        assertFalse(filter.acceptKey(field, "3"))
        field.setText("12.5")
        assertFalse(filter.acceptKey(field, "5"))
    }

    @Test
    fun qwertKeyboardSwitchesBetweenLettersCapitalsSymbolsAndBack() {
        // Sm2TestKey's public key is used so that the encrypted value can be decrypted below.
        val view = host.create(1, Sm2TestKey.publicKey)
        view.sipKeyboardType = KeyboardType.QWERT_KEYBOARD
        show(view)
        assertNotNull(host.key("q"))
        assertNotNull(host.key("1"))

        // After q, capslock swaps in the capitals, so no key shows q; a second capslock brings the
        // lower case back.
        host.tap("q")
        host.tap("capslock")
        assertNull(host.key("q"))
        host.tap("Q")
        host.tap("capslock")
        assertNotNull(host.key("q"))

        // switch moves to the symbol layout, where @ is found, and back returns to the letters
        // with their digit row.
        host.tap("switch")
        assertNull(host.key("q"))
        host.tap("@")
        host.tap("back")
        host.tap("1")
        host.tap("z")
        host.tap("m")

        assertEquals("••••••", view.text.toString())
        assertEquals(listOf(1, 2, 3, 4, 5, 6), host.lengths(1))
        // The decrypted pwd starts with the 16-byte random, so substring(16) leaves only the typed
        // qQ@1zm.
        val typed = Sm2TestKey.decrypt(JSONObject(view.encryptData.data).getString("pwd"))
        assertEquals("qQ@1zm", String(typed).substring(16))
    }

    @Test
    fun decimalAndIdCardKeyboardsShowTheirOwnKeys() {
        val view = host.create(1)
        view.sipKeyboardType = KeyboardType.NUMBER_DECIMAL_KEYBOARD
        show(view)
        // Only this decimal layout has a "." key; it types like any other character.
        host.tap(".")
        host.tap("5")
        assertEquals("••", view.text.toString())

        // The keyboard is dismissed before the type changes and then shown again, so that the new
        // layout is built.
        view.dismissKeyboard()
        view.sipKeyboardType = KeyboardType.IDENTITY_KEYBOARD
        show(view)
        assertNull(host.key("."))
        host.tap("X")
        assertEquals("•••", view.text.toString())
    }

    /** The characters in the order of the keys that show them, each time the keyboard is shown anew. */
    private fun shownOrders(view: SecurePatternView, characters: String): List<List<String>> = (1..3).map {
        // Each of the three rounds shows and then dismisses the keyboard, so every round may get a
        // fresh shuffle.
        show(view)
        val keys = host.panel()!!.keyButton
        // Sorting by row (keyY) and then column (keyX) gives the characters in reading order on
        // screen.
        characters.map { it.toString() }
            .sortedWith(compareBy({ keys.findKey(it)!!.keyY }, { keys.findKey(it)!!.keyX }))
            .also { view.dismissKeyboard() }
    }

    @Test
    fun shuffledKeysKeepTheirCharactersAndFixedKeysStay() {
        val view = host.create(1)
        view.sipKeyboardType = KeyboardType.IDENTITY_KEYBOARD
        view.setDisorderType(CharsetMode.ALL)
        val orders = shownOrders(view, "123456789X0")
        // With every key shuffled, X still sits at index 9 in all three rounds. The keys remain,
        // but at least one round must differ from the natural order.
        for (order in orders) assertEquals("X", order[9])
        assertTrue(orders.any { it.joinToString("") != "123456789X0" })

        view.sipKeyboardType = KeyboardType.QWERT_KEYBOARD
        view.setDisorderType(CharsetMode.ONLY_DIGITAL)
        val characters = "1234567890qwertyuiopasdfghjklzxcvbnm"
        val qwert = shownOrders(view, characters)
        for (order in qwert) {
            // ONLY_DIGITAL shuffles only the ten digits, so the letters keep their qwerty order
            // after them.
            assertEquals("qwertyuiopasdfghjklzxcvbnm", order.drop(10).joinToString(""))
        }
        assertTrue(qwert.any { it.take(10).joinToString("") != "1234567890" })

        view.setDisorderType(CharsetMode.NONE)
        // NONE puts the digits back in natural order from the first showing.
        assertEquals("1234567890", shownOrders(view, characters)[0].take(10).joinToString(""))
    }

    @Test
    fun inputRegexRejectsOtherCharactersAndAnInvalidOneRejectsAll() {
        val view = host.create(1)
        view.sipKeyboardType = KeyboardType.QWERT_KEYBOARD
        view.inputRegex = "[a-z]"
        show(view)
        // [a-z] refuses the digit and accepts a, so only one mask shows.
        host.tap("1")
        host.tap("a")
        assertEquals("•", view.text.toString())

        view.inputRegex = "["
        // After the unparseable pattern "[" is set, b is refused and the field reads empty.
        host.tap("b")
        assertEquals("", view.text.toString())
    }

    @Test
    fun darkThemeAndKeyBubble() {
        val view = host.create(1)
        view.sipKeyboardType = KeyboardType.QWERT_KEYBOARD
        view.setDisplayMode(ThemeColor.DARK)
        show(view)
        val panel = host.panel()!!
        // The dark theme paints the key area black.
        assertEquals(Color.BLACK, panel.keyButton.backgroundColor)

        val g = host.key("g")!!
        host.touch(panel, MotionEvent.ACTION_DOWN, g.keyX + 2, g.keyY + 2)
        // While g is held the bubble is fully opaque and wider than the key; it fades to 0 on
        // release.
        val bubble = bubble()!!
        assertEquals(1f, bubble.alpha)
        assertTrue(bubble.previewWidth > g.keyWidth)
        host.touch(panel, MotionEvent.ACTION_UP, g.keyX + 2, g.keyY + 2)
        assertEquals(0f, bubble.alpha)

        // With the bubble off, a press leaves its alpha at 0, and the key still types, giving the
        // second g.
        view.setShowBubble(false)
        host.touch(panel, MotionEvent.ACTION_DOWN, g.keyX + 2, g.keyY + 2)
        assertEquals(0f, bubble.alpha)
        host.touch(panel, MotionEvent.ACTION_UP, g.keyX + 2, g.keyY + 2)
        assertEquals("••", view.text.toString())
    }

    /**
     * Native graphics and fixed screen qualifiers keep the pixel positions and colours the same on
     * every run.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun shownKeyboardDrawsItsKeysLabelsAndToolbar() {
        show(host.create(1))
        val panel = host.panel()!!
        val root = panel.parent as android.view.View
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The PNG under target is written only for inspection; no assertion reads it.
        File("target").mkdirs()
        FileOutputStream("target/sip-keyboard.png").use {
            picture.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // Key coordinates are relative to the panel, so panel.top is added to reach the window
        // bitmap.
        fun pixel(x: Float, y: Float) = picture.getPixel(x.toInt(), (panel.top + y).toInt())
        val one = host.key("1")!!
        assertEquals(Color.WHITE, pixel(one.keyX + 4, one.keyY + 4))
        // Two px past the right edge of key 1 falls in the gap between keys.
        assertEquals(Color.parseColor("#DCE0E5"), pixel(one.keyX + one.keyWidth + 2, one.keyY + 4))
        // Some pixel across the middle row of key 1 has red below 100, which shows that a dark
        // label is drawn there.
        val labelDark = (0 until one.keyWidth.toInt()).any { dx ->
            Color.red(pixel(one.keyX + dx, one.keyY + one.keyHeight / 2)) < 100
        }
        assertTrue(labelDark)
        val delete = host.key("delete")!!
        assertEquals(Color.parseColor("#1953A2"),
            pixel(delete.keyX + delete.keyWidth / 2, delete.keyY + delete.keyHeight / 2))
        // A point halfway down the area above the panel, which is the toolbar, is white.
        assertEquals(Color.WHITE, picture.getPixel(4, panel.top / 2))
    }

    private fun bubble(): KeyPreview? {
        // Unlike panel, the bubble does not have to be attached, so its alpha can still be read
        // after release.
        val global = android.view.WindowManagerGlobal.getInstance()
        return global.viewRootNames.mapNotNull { SipHost.find(global.getRootView(it), KeyPreview::class.java) }
            .firstOrNull()
    }
}
