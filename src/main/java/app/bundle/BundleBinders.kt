/*
 * Inline helper that stores a nullable IBinder in a Bundle under a key.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder

@Suppress("NOTHING_TO_INLINE")
inline fun putBinder(bundle: Bundle, key: String, value: IBinder?) {
    bundle.putBinder(key, value)
}
