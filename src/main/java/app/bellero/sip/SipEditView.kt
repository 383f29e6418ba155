/*
 * Hosts a secure numeric input field as a Flutter platform view and sends its length changes back
 * over a method channel. The constructor first applies fixed settings: number keyboard, exactly
 * six characters, a default server random and public key, and colours. Creation args can then set
 * the hint and replace the public key. The channel is assigned after construction by the factory
 * and must be in place before the first length change is reported. The other keyboard callbacks do
 * nothing.
 */
package app.bellero.sip

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import crypto.sip.KeyboardType
import app.keyboard.KeyboardListener
import view.pattern.SecurePatternView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SipEditView(
        context: Context?,
        private var viewId: Int,
        args: Map<String, Any>?
) : PlatformView, KeyboardListener {
    private var editView: SecurePatternView = SecurePatternView(context)
    /**
     * Assigned by SipEditViewFactory right after construction; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channel: MethodChannel

    init {
        editView.run {
            background = null
            setPadding(0, 0, 0, 0)
            setKeyAnimation(true)
            sipKeyboardType = KeyboardType.NUMBER_KEYBOARD
            // Default only; handleGetEncryptedClientRandom in SipPlugin overwrites this on the
            // view before it reads encryptData.
            serverRandom = "MTIzNDU2Nzg5MDk4NzY1NA=="
            // With the minimum and maximum both 6, the input length is fixed at six characters.
            passwordMinLength = 6
            passwordMaxLength = 6
            loadPublicKey("d6m3X9XwrIuA0PgDaBETLavznvNo2UaZOVeqmRy0aPqwqHCnL6ub0c7zDn2MfUIVOHl/RbMbK7GUInRpK3B7MA==")
            setOutsideDisappear(true)
            // Registers this object as the delegate, which is how onTextLengthChanged and the
            // other callbacks below are reached.
            setSipDelegator(this@SipEditView)
            setTextColor(Color.BLACK)
            setHintTextColor(Color.parseColor("#BBC1CF"))
        }
        if (args != null) {
            editView.run {
                // A missing hint leaves the field without one.
                hint = args["hint"]?.toString()
            }
            // This replaces the key loaded in the block above. If pubKey is absent, toString on
            // null yields the text "null", and that text is what gets loaded.
            editView.loadPublicKey(args["pubKey"].toString())
        }
        // Set after the args are applied, so every field gets size 16 whatever the args hold.
        editView.textSize = 16f
    }


    override fun getView(): View = editView

    override fun onShow(view: EditText) {}


    override fun onKeyboardOpened(view: EditText, keyboardHeight: Int) {}

    override fun onHide(view: EditText) {}


    // Reports the current input length of this view to the Flutter side.
    override fun onTextLengthChanged(lengthBefore: Int, lengthAfter: Int) {
        // The viewId lets the Flutter side tell which field changed; only the new length is sent,
        // for example 3 after the third digit.
        val map = mapOf(
                "viewId" to viewId,
                "length" to lengthAfter
        )
        channel.invokeMethod("onSIPInputFieldTextDidChanged", map)
    }

    override fun onKeyboardClosed(view: EditText, keyboardHeight: Int) {

    }

    override fun dispose() {
    }

}
