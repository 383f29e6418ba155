/*
 * Inline helpers that put a nullable Size or SizeF into a Bundle under the given key.
 */
package app.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

@Suppress("NOTHING_TO_INLINE")
inline fun putSize(bundle: Bundle, key: String, value: Size?) {
    bundle.putSize(key, value)
}

@Suppress("NOTHING_TO_INLINE")
inline fun putSizeF(bundle: Bundle, key: String, value: SizeF?) {
    bundle.putSizeF(key, value)
}
