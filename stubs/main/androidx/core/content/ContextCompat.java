// Stand-in for androidx.core.content.ContextCompat, which no reachable registry serves.
package androidx.core.content;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** An Executor that runs tasks on the main thread of {@code context}. */
    public static Executor getMainExecutor(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        return handler::post;
    }
}
